package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvirex.taximan.R;

/**
 * A view binding class for the layout file 'neworder_imhere_overlay.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class NeworderImhereOverlayBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private NeworderImhereOverlayBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NeworderImhereOverlayBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static NeworderImhereOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.neworder_imhere_overlay, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NeworderImhereOverlayBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new NeworderImhereOverlayBinding((LinearLayout) rootView);
    }
}
