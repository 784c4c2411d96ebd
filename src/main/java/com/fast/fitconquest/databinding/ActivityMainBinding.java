/*
 * Holds typed references to the views of the activity_main layout, so callers reach the map card,
 * country panel, action buttons and text fields without repeated lookups. Either inflate overload
 * builds the layout and hands its top view to bind. bind resolves every child by id, stops with a
 * NullPointerException naming the first id it cannot find, and passes the results to the private
 * constructor. Once built, every field is final and points into that one view tree, whose top
 * LinearLayout getRoot returns.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fast.fitconquest.R;
import com.fast.fitconquest.ui.WorldMapView;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for activity_main.xml.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top view of the tree, kept apart from the public root field even though bind stores the same
     * object in both.
     */
    private final LinearLayout rootView;

    public final LinearLayout root;
    public final FrameLayout mapCard;
    /**
     * Typed as the app's WorldMapView, so the layout must declare this id with that class or the
     * assignment in bind throws ClassCastException.
     */
    public final WorldMapView mapView;
    public final TextView capturedBadge;
    public final LinearLayout countryPanel;
    public final TextView flagText;
    public final TextView countryName;
    public final TextView countrySub;
    public final MaterialButton startBtn;
    public final MaterialButton pushBtn;
    public final MaterialButton listBtn;
    public final MaterialButton absBtn;
    public final TextView taskText;
    public final TextView statsText;

    /**
     * Only bind calls this, so every argument is a view already found in the same tree; the
     * constructor just stores them.
     */
    private ActivityMainBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout root,
            @NonNull FrameLayout mapCard,
            @NonNull WorldMapView mapView,
            @NonNull TextView capturedBadge,
            @NonNull LinearLayout countryPanel,
            @NonNull TextView flagText,
            @NonNull TextView countryName,
            @NonNull TextView countrySub,
            @NonNull MaterialButton startBtn,
            @NonNull MaterialButton pushBtn,
            @NonNull MaterialButton listBtn,
            @NonNull MaterialButton absBtn,
            @NonNull TextView taskText,
            @NonNull TextView statsText) {
        this.rootView = rootView;
        this.root = root;
        this.mapCard = mapCard;
        this.mapView = mapView;
        this.capturedBadge = capturedBadge;
        this.countryPanel = countryPanel;
        this.flagText = flagText;
        this.countryName = countryName;
        this.countrySub = countrySub;
        this.startBtn = startBtn;
        this.pushBtn = pushBtn;
        this.listBtn = listBtn;
        this.absBtn = absBtn;
        this.taskText = taskText;
        this.statsText = statsText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater build layout parameters suited to
        // parent, and the separate addView below does the attaching. parent must therefore be
        // non-null whenever attachToParent is true.
        @NonNull View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id is reused for each lookup, so missing reports exactly the id whose view was not
        // found. Lookups run in alphabetical order of id name, so when several views are absent,
        // the first in that order is the one reported.
        int id;
        id = R.id.absBtn;
        MaterialButton absBtn = ViewBindings.findChildViewById(rootView, id);
        if (absBtn == null) throw missing(id, rootView);
        id = R.id.capturedBadge;
        TextView capturedBadge = ViewBindings.findChildViewById(rootView, id);
        if (capturedBadge == null) throw missing(id, rootView);
        id = R.id.countryName;
        TextView countryName = ViewBindings.findChildViewById(rootView, id);
        if (countryName == null) throw missing(id, rootView);
        id = R.id.countryPanel;
        LinearLayout countryPanel = ViewBindings.findChildViewById(rootView, id);
        if (countryPanel == null) throw missing(id, rootView);
        id = R.id.countrySub;
        TextView countrySub = ViewBindings.findChildViewById(rootView, id);
        if (countrySub == null) throw missing(id, rootView);
        id = R.id.flagText;
        TextView flagText = ViewBindings.findChildViewById(rootView, id);
        if (flagText == null) throw missing(id, rootView);
        id = R.id.listBtn;
        MaterialButton listBtn = ViewBindings.findChildViewById(rootView, id);
        if (listBtn == null) throw missing(id, rootView);
        id = R.id.mapCard;
        FrameLayout mapCard = ViewBindings.findChildViewById(rootView, id);
        if (mapCard == null) throw missing(id, rootView);
        id = R.id.mapView;
        WorldMapView mapView = ViewBindings.findChildViewById(rootView, id);
        if (mapView == null) throw missing(id, rootView);
        id = R.id.pushBtn;
        MaterialButton pushBtn = ViewBindings.findChildViewById(rootView, id);
        if (pushBtn == null) throw missing(id, rootView);
        // The root field comes from rootView itself rather than from a child lookup, so root and
        // getRoot() return the same LinearLayout. A top view of any other type throws
        // ClassCastException here.
        LinearLayout rootLayout = (LinearLayout) rootView;
        id = R.id.startBtn;
        MaterialButton startBtn = ViewBindings.findChildViewById(rootView, id);
        if (startBtn == null) throw missing(id, rootView);
        id = R.id.statsText;
        TextView statsText = ViewBindings.findChildViewById(rootView, id);
        if (statsText == null) throw missing(id, rootView);
        id = R.id.taskText;
        TextView taskText = ViewBindings.findChildViewById(rootView, id);
        if (taskText == null) throw missing(id, rootView);

        return new ActivityMainBinding(
                rootLayout, rootLayout, mapCard, mapView, capturedBadge,
                countryPanel, flagText, countryName, countrySub,
                startBtn, pushBtn, listBtn, absBtn, taskText, statsText);
    }

    /**
     * Returns the exception rather than throwing it, so each call site reads as throw
     * missing(...). The message turns the numeric id into its resource name, so a log shows which
     * view is absent.
     */
    private static NullPointerException missing(int id, @NonNull View r) {
        return new NullPointerException("Missing required view with ID: " + r.getResources().getResourceName(id));
    }
}
