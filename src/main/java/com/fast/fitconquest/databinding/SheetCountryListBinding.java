/*
 * Binds the sheet_country_list layout, which holds a search field, a RecyclerView list, an
 * empty-state text, a count text and a reset button. inflate creates the sheet's view tree and
 * calls bind. bind finds each of the five views by id, throws a NullPointerException for the first
 * that is absent, and returns them as final fields alongside the top LinearLayout from getRoot.
 */
package com.fast.fitconquest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fast.fitconquest.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for sheet_country_list.xml.
 */
public final class SheetCountryListBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView emptyText;
    /**
     * Only the RecyclerView itself is bound here; the rows inside it are not part of this binding.
     */
    public final RecyclerView list;
    public final MaterialButton resetBtn;
    /**
     * Typed as EditText, so the layout may use EditText or any subclass of it for this id.
     */
    public final EditText searchInput;
    public final TextView sheetCount;

    private SheetCountryListBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView emptyText,
            @NonNull RecyclerView list,
            @NonNull MaterialButton resetBtn,
            @NonNull EditText searchInput,
            @NonNull TextView sheetCount) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.list = list;
        this.resetBtn = resetBtn;
        this.searchInput = searchInput;
        this.sheetCount = sheetCount;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static SheetCountryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SheetCountryListBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater build layout parameters suited to
        // parent, and addView below does the attaching. parent must be non-null whenever
        // attachToParent is true.
        @NonNull View root = inflater.inflate(R.layout.sheet_country_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static SheetCountryListBinding bind(@NonNull View rootView) {
        // Lookups go in alphabetical order of id name, and id always holds the id of the lookup
        // that just ran, so missing names the view that failed.
        int id;
        id = R.id.emptyText;
        TextView emptyText = ViewBindings.findChildViewById(rootView, id);
        if (emptyText == null) throw missing(id, rootView);
        id = R.id.list;
        RecyclerView list = ViewBindings.findChildViewById(rootView, id);
        if (list == null) throw missing(id, rootView);
        id = R.id.resetBtn;
        MaterialButton resetBtn = ViewBindings.findChildViewById(rootView, id);
        if (resetBtn == null) throw missing(id, rootView);
        id = R.id.searchInput;
        EditText searchInput = ViewBindings.findChildViewById(rootView, id);
        if (searchInput == null) throw missing(id, rootView);
        id = R.id.sheetCount;
        TextView sheetCount = ViewBindings.findChildViewById(rootView, id);
        if (sheetCount == null) throw missing(id, rootView);

        // The cast requires the sheet's top element to be a LinearLayout; any other type throws
        // ClassCastException.
        return new SheetCountryListBinding((LinearLayout) rootView, emptyText, list, resetBtn, searchInput, sheetCount);
    }

    /**
     * Returns the exception for the caller to throw, with the id turned into its resource name so
     * the message identifies the absent view.
     */
    private static NullPointerException missing(int id, @NonNull View r) {
        return new NullPointerException("Missing required view with ID: " + r.getResources().getResourceName(id));
    }
}
