package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

/**
 * A view binding class for the layout file 'new_order_listener_notification.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class NewOrderListenerNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textView2;

    private NewOrderListenerNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull TextView textView2) {
        this.rootView = rootView;
        this.textView2 = textView2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewOrderListenerNotificationBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static NewOrderListenerNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.new_order_listener_notification, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NewOrderListenerNotificationBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            return new NewOrderListenerNotificationBinding((LinearLayout) rootView, textView2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
