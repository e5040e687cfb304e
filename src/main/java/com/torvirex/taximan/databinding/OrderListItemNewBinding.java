package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

/**
 * A view binding class for the layout file 'order_list_item_new.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class OrderListItemNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnDetails;

    @NonNull
    public final TextView tvEndAddress;

    @NonNull
    public final TextView tvOrderId;

    @NonNull
    public final TextView tvStartAddress;

    private OrderListItemNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnDetails, @NonNull TextView tvEndAddress, @NonNull TextView tvOrderId,
            @NonNull TextView tvStartAddress) {
        this.rootView = rootView;
        this.btnDetails = btnDetails;
        this.tvEndAddress = tvEndAddress;
        this.tvOrderId = tvOrderId;
        this.tvStartAddress = tvStartAddress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderListItemNewBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static OrderListItemNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.order_list_item_new, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static OrderListItemNewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnDetails;
            Button btnDetails = ViewBindings.findChildViewById(rootView, id);
            if (btnDetails == null) {
                break missingId;
            }

            id = R.id.tvEndAddress;
            TextView tvEndAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvEndAddress == null) {
                break missingId;
            }

            id = R.id.tvOrderId;
            TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderId == null) {
                break missingId;
            }

            id = R.id.tvStartAddress;
            TextView tvStartAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvStartAddress == null) {
                break missingId;
            }

            return new OrderListItemNewBinding((ConstraintLayout) rootView, btnDetails,
                    tvEndAddress, tvOrderId, tvStartAddress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
