/*
 * Binds the activity_workout layout: a camera PreviewView with a PoseOverlayView over it, a top
 * bar with title and rep counter, a progress indicator, phase and feedback texts, a success
 * overlay, a permission card and a flip button. inflate builds the tree and calls bind. bind looks
 * each view up by id, throws a NullPointerException naming the first id it cannot resolve, and
 * passes the views in constructor order. Callers get final typed fields over one FrameLayout tree,
 * so later code updates these views without further lookups.
 */
package com.fast.fitconquest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fast.fitconquest.R;
import com.fast.fitconquest.ui.PoseOverlayView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * View binding for activity_workout.xml.
 */
public final class ActivityWorkoutBinding implements ViewBinding {
    /**
     * Top FrameLayout of the tree; bind stores it here and in root, so both name the same object.
     */
    private final FrameLayout rootView;

    public final FrameLayout root;
    /**
     * Typed as the CameraX PreviewView, so the layout element for this id must be that class.
     */
    public final PreviewView previewView;
    /**
     * Typed as the app's PoseOverlayView; the layout must use that class for the assignment in
     * bind to succeed.
     */
    public final PoseOverlayView overlay;

    // top bar
    public final LinearLayout topBar;
    /**
     * Typed as TextView although named as a button, so any TextView subclass in the layout
     * satisfies bind.
     */
    public final TextView backBtn;
    public final TextView titleFlag;
    public final TextView titleName;
    public final TextView titleMode;
    public final TextView counterCurrent;
    public final TextView counterTarget;
    /**
     * Held as a plain View, so any view class is accepted for this id.
     */
    public final View accentBar;
    /**
     * A Material linear progress indicator; the layout element must be that class or a subclass of
     * it.
     */
    public final LinearProgressIndicator progressBar;

    // feedback / phase
    public final TextView phaseText;
    public final LinearLayout feedbackCard;
    public final TextView feedbackText;
    public final TextView feedbackLabel;

    // success overlay
    public final FrameLayout successOverlay;
    /**
     * The success overlay's views are looked up like all the others, so they must exist in the
     * layout even while the overlay is not shown.
     */
    public final TextView successFlag;
    public final TextView successName;
    public final TextView successStats;
    public final MaterialButton successBtn;

    // permission card
    public final LinearLayout permissionCard;
    /**
     * Like the success overlay, the permission card's views are required at bind time whatever
     * their visibility.
     */
    public final TextView permissionText;
    public final MaterialButton permissionBtn;

    // flip
    public final MaterialButton flipBtn;

    /**
     * Parameters follow the screen grouping of the fields, not the alphabetical lookup order in
     * bind, so the call at the end of bind must list its arguments in this order. Many share the
     * TextView type, so a swapped pair would still compile and silently bind the wrong views.
     */
    private ActivityWorkoutBinding(
            @NonNull FrameLayout rootView,
            @NonNull FrameLayout root,
            @NonNull PreviewView previewView,
            @NonNull PoseOverlayView overlay,
            @NonNull LinearLayout topBar,
            @NonNull TextView backBtn,
            @NonNull TextView titleFlag,
            @NonNull TextView titleName,
            @NonNull TextView titleMode,
            @NonNull TextView counterCurrent,
            @NonNull TextView counterTarget,
            @NonNull View accentBar,
            @NonNull LinearProgressIndicator progressBar,
            @NonNull TextView phaseText,
            @NonNull LinearLayout feedbackCard,
            @NonNull TextView feedbackText,
            @NonNull TextView feedbackLabel,
            @NonNull FrameLayout successOverlay,
            @NonNull TextView successFlag,
            @NonNull TextView successName,
            @NonNull TextView successStats,
            @NonNull MaterialButton successBtn,
            @NonNull LinearLayout permissionCard,
            @NonNull TextView permissionText,
            @NonNull MaterialButton permissionBtn,
            @NonNull MaterialButton flipBtn) {
        this.rootView = rootView;
        this.root = root;
        this.previewView = previewView;
        this.overlay = overlay;
        this.topBar = topBar;
        this.backBtn = backBtn;
        this.titleFlag = titleFlag;
        this.titleName = titleName;
        this.titleMode = titleMode;
        this.counterCurrent = counterCurrent;
        this.counterTarget = counterTarget;
        this.accentBar = accentBar;
        this.progressBar = progressBar;
        this.phaseText = phaseText;
        this.feedbackCard = feedbackCard;
        this.feedbackText = feedbackText;
        this.feedbackLabel = feedbackLabel;
        this.successOverlay = successOverlay;
        this.successFlag = successFlag;
        this.successName = successName;
        this.successStats = successStats;
        this.successBtn = successBtn;
        this.permissionCard = permissionCard;
        this.permissionText = permissionText;
        this.permissionBtn = permissionBtn;
        this.flipBtn = flipBtn;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWorkoutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater build layout parameters suited to
        // parent, and the separate addView below does the attaching. parent must be non-null
        // whenever attachToParent is true.
        @NonNull View root = inflater.inflate(R.layout.activity_workout, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityWorkoutBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so missing always names the view that just failed.
        // The alphabetical order of lookups decides which id is reported when several are absent.
        int id;
        id = R.id.accentBar;
        View accentBar = ViewBindings.findChildViewById(rootView, id);
        if (accentBar == null) throw missing(id, rootView);
        id = R.id.backBtn;
        TextView backBtn = ViewBindings.findChildViewById(rootView, id);
        if (backBtn == null) throw missing(id, rootView);
        id = R.id.counterCurrent;
        TextView counterCurrent = ViewBindings.findChildViewById(rootView, id);
        if (counterCurrent == null) throw missing(id, rootView);
        id = R.id.counterTarget;
        TextView counterTarget = ViewBindings.findChildViewById(rootView, id);
        if (counterTarget == null) throw missing(id, rootView);
        id = R.id.feedbackCard;
        LinearLayout feedbackCard = ViewBindings.findChildViewById(rootView, id);
        if (feedbackCard == null) throw missing(id, rootView);
        id = R.id.feedbackLabel;
        TextView feedbackLabel = ViewBindings.findChildViewById(rootView, id);
        if (feedbackLabel == null) throw missing(id, rootView);
        id = R.id.feedbackText;
        TextView feedbackText = ViewBindings.findChildViewById(rootView, id);
        if (feedbackText == null) throw missing(id, rootView);
        id = R.id.flipBtn;
        MaterialButton flipBtn = ViewBindings.findChildViewById(rootView, id);
        if (flipBtn == null) throw missing(id, rootView);
        id = R.id.overlay;
        PoseOverlayView overlay = ViewBindings.findChildViewById(rootView, id);
        if (overlay == null) throw missing(id, rootView);
        id = R.id.permissionBtn;
        MaterialButton permissionBtn = ViewBindings.findChildViewById(rootView, id);
        if (permissionBtn == null) throw missing(id, rootView);
        id = R.id.permissionCard;
        LinearLayout permissionCard = ViewBindings.findChildViewById(rootView, id);
        if (permissionCard == null) throw missing(id, rootView);
        id = R.id.permissionText;
        TextView permissionText = ViewBindings.findChildViewById(rootView, id);
        if (permissionText == null) throw missing(id, rootView);
        id = R.id.phaseText;
        TextView phaseText = ViewBindings.findChildViewById(rootView, id);
        if (phaseText == null) throw missing(id, rootView);
        id = R.id.previewView;
        PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
        if (previewView == null) throw missing(id, rootView);
        id = R.id.progressBar;
        LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) throw missing(id, rootView);
        // The root field is taken from rootView itself rather than by child lookup, so the
        // layout's top element must be a FrameLayout or this cast throws ClassCastException.
        FrameLayout rootLayout = (FrameLayout) rootView;
        id = R.id.successBtn;
        MaterialButton successBtn = ViewBindings.findChildViewById(rootView, id);
        if (successBtn == null) throw missing(id, rootView);
        id = R.id.successFlag;
        TextView successFlag = ViewBindings.findChildViewById(rootView, id);
        if (successFlag == null) throw missing(id, rootView);
        id = R.id.successName;
        TextView successName = ViewBindings.findChildViewById(rootView, id);
        if (successName == null) throw missing(id, rootView);
        id = R.id.successOverlay;
        FrameLayout successOverlay = ViewBindings.findChildViewById(rootView, id);
        if (successOverlay == null) throw missing(id, rootView);
        id = R.id.successStats;
        TextView successStats = ViewBindings.findChildViewById(rootView, id);
        if (successStats == null) throw missing(id, rootView);
        id = R.id.titleFlag;
        TextView titleFlag = ViewBindings.findChildViewById(rootView, id);
        if (titleFlag == null) throw missing(id, rootView);
        id = R.id.titleMode;
        TextView titleMode = ViewBindings.findChildViewById(rootView, id);
        if (titleMode == null) throw missing(id, rootView);
        id = R.id.titleName;
        TextView titleName = ViewBindings.findChildViewById(rootView, id);
        if (titleName == null) throw missing(id, rootView);
        id = R.id.topBar;
        LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
        if (topBar == null) throw missing(id, rootView);

        // rootLayout is passed twice, once for getRoot and once for the public root field.
        return new ActivityWorkoutBinding(
                rootLayout, rootLayout, previewView, overlay,
                topBar, backBtn, titleFlag, titleName, titleMode,
                counterCurrent, counterTarget, accentBar, progressBar, phaseText,
                feedbackCard, feedbackText, feedbackLabel,
                successOverlay, successFlag, successName, successStats, successBtn,
                permissionCard, permissionText, permissionBtn, flipBtn);
    }

    /**
     * Returns the exception rather than throwing it, so each call site reads as throw
     * missing(...). The message converts the numeric id to its resource name, so the failure
     * identifies the absent view by name.
     */
    private static NullPointerException missing(int id, @NonNull View r) {
        return new NullPointerException("Missing required view with ID: " + r.getResources().getResourceName(id));
    }
}
