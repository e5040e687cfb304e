package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

/**
 * A view binding class for the layout file 'regions_overview_item.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class RegionsOverviewItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout fragmentContainer;

    @NonNull
    public final TextView txtRegionName;

    @NonNull
    public final TextView txtVehicles;

    private RegionsOverviewItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout fragmentContainer, @NonNull TextView txtRegionName,
            @NonNull TextView txtVehicles) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.txtRegionName = txtRegionName;
        this.txtVehicles = txtVehicles;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegionsOverviewItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     *  Inflates a View from the layout XML file and binds it
     *
     * @param inflater The inflater used to inflate the underlying layout
     * @param parent Optional view to be the parent of the generated hierarchy
     * (if attachToParent is true), or else simply an object that provides a
     * set of LayoutParams values for root of the returned hierarchy (if attachToParent is false.)
     * @param attachToParent Whether the inflated hierarchy should be attached to
     * the parent parameter. If false, parent is only used to create the
     * correct subclass of LayoutParams for the root view in the XML.
     * @return a new instance of the binding class
     */
    @NonNull
    public static RegionsOverviewItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.regions_overview_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static RegionsOverviewItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            ConstraintLayout fragmentContainer = (ConstraintLayout) rootView;

            id = R.id.txtRegionName;
            TextView txtRegionName = ViewBindings.findChildViewById(rootView, id);
            if (txtRegionName == null) {
                break missingId;
            }

            id = R.id.txtVehicles;
            TextView txtVehicles = ViewBindings.findChildViewById(rootView, id);
            if (txtVehicles == null) {
                break missingId;
            }

            return new RegionsOverviewItemBinding((ConstraintLayout) rootView, fragmentContainer,
                    txtRegionName, txtVehicles);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
