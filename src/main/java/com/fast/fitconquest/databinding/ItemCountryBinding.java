/*
 * Binds one row of the item_country layout, giving typed access to its flag, name, continent, task
 * and status texts. inflate creates the row and passes it to bind, which resolves the five
 * children by id and stops at the first missing one with a NullPointerException. The row's own
 * LinearLayout is what getRoot returns.
 */
package com.fast.fitconquest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fast.fitconquest.R;

/** View binding for item_country.xml. */
public final class ItemCountryBinding implements ViewBinding {
    /**
     * The row's top view; unlike the activity bindings, there is no separate public root field.
     */
    private final LinearLayout rootView;

    public final TextView itemContinent;
    public final TextView itemFlag;
    public final TextView itemName;
    public final TextView itemStatus;
    public final TextView itemTask;

    private ItemCountryBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView itemContinent,
            @NonNull TextView itemFlag,
            @NonNull TextView itemName,
            @NonNull TextView itemStatus,
            @NonNull TextView itemTask) {
        this.rootView = rootView;
        this.itemContinent = itemContinent;
        this.itemFlag = itemFlag;
        this.itemName = itemName;
        this.itemStatus = itemStatus;
        this.itemTask = itemTask;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCountryBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is supplied only so the inflater can build fitting layout parameters. When
        // inflating inside a RecyclerView adapter, attachToParent must be false, because
        // RecyclerView adds item views itself.
        @NonNull View root = inflater.inflate(R.layout.item_country, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemCountryBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup just made, so missing names the view that failed.
        int id;
        id = R.id.itemContinent;
        TextView itemContinent = ViewBindings.findChildViewById(rootView, id);
        if (itemContinent == null) throw missing(id, rootView);
        id = R.id.itemFlag;
        TextView itemFlag = ViewBindings.findChildViewById(rootView, id);
        if (itemFlag == null) throw missing(id, rootView);
        id = R.id.itemName;
        TextView itemName = ViewBindings.findChildViewById(rootView, id);
        if (itemName == null) throw missing(id, rootView);
        id = R.id.itemStatus;
        TextView itemStatus = ViewBindings.findChildViewById(rootView, id);
        if (itemStatus == null) throw missing(id, rootView);
        id = R.id.itemTask;
        TextView itemTask = ViewBindings.findChildViewById(rootView, id);
        if (itemTask == null) throw missing(id, rootView);

        // The cast requires the row's top element to be a LinearLayout; any other type throws
        // ClassCastException.
        return new ItemCountryBinding((LinearLayout) rootView, itemContinent, itemFlag, itemName, itemStatus, itemTask);
    }

    /**
     * Resolves the numeric id to its resource name, so the exception says which of the five views
     * is absent.
     */
    private static NullPointerException missing(int id, @NonNull View r) {
        return new NullPointerException("Missing required view with ID: " + r.getResources().getResourceName(id));
    }
}
