package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

/**
 * A view binding class for the layout file 'plot_overview_item.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class PlotOverviewItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Barrier barrier2;

    @NonNull
    public final Button btnDetails;

    @NonNull
    public final ConstraintLayout fragmentContainer;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final TypefacedTextView txtAddedOn;

    @NonNull
    public final TextView txtOrder;

    @NonNull
    public final TextView txtOrderId;

    @NonNull
    public final TypefacedTextView txtOrderStatus;

    @NonNull
    public final TextView txtStartAddress;

    private PlotOverviewItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier2,
            @NonNull Button btnDetails, @NonNull ConstraintLayout fragmentContainer,
            @NonNull ImageView imageView3, @NonNull TypefacedTextView txtAddedOn,
            @NonNull TextView txtOrder, @NonNull TextView txtOrderId,
            @NonNull TypefacedTextView txtOrderStatus, @NonNull TextView txtStartAddress) {
        this.rootView = rootView;
        this.barrier2 = barrier2;
        this.btnDetails = btnDetails;
        this.fragmentContainer = fragmentContainer;
        this.imageView3 = imageView3;
        this.txtAddedOn = txtAddedOn;
        this.txtOrder = txtOrder;
        this.txtOrderId = txtOrderId;
        this.txtOrderStatus = txtOrderStatus;
        this.txtStartAddress = txtStartAddress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlotOverviewItemBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static PlotOverviewItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.plot_overview_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PlotOverviewItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.barrier2;
            Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
            if (barrier2 == null) {
                break missingId;
            }

            id = R.id.btnDetails;
            Button btnDetails = ViewBindings.findChildViewById(rootView, id);
            if (btnDetails == null) {
                break missingId;
            }

            ConstraintLayout fragmentContainer = (ConstraintLayout) rootView;

            id = R.id.imageView3;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.txtAddedOn;
            TypefacedTextView txtAddedOn = ViewBindings.findChildViewById(rootView, id);
            if (txtAddedOn == null) {
                break missingId;
            }

            id = R.id.txtOrder;
            TextView txtOrder = ViewBindings.findChildViewById(rootView, id);
            if (txtOrder == null) {
                break missingId;
            }

            id = R.id.txtOrderId;
            TextView txtOrderId = ViewBindings.findChildViewById(rootView, id);
            if (txtOrderId == null) {
                break missingId;
            }

            id = R.id.txtOrderStatus;
            TypefacedTextView txtOrderStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtOrderStatus == null) {
                break missingId;
            }

            id = R.id.txtStartAddress;
            TextView txtStartAddress = ViewBindings.findChildViewById(rootView, id);
            if (txtStartAddress == null) {
                break missingId;
            }

            return new PlotOverviewItemBinding((ConstraintLayout) rootView, barrier2, btnDetails,
                    fragmentContainer, imageView3, txtAddedOn, txtOrder, txtOrderId,
                    txtOrderStatus, txtStartAddress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
