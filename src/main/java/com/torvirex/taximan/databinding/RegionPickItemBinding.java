package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

/**
 * A view binding class for the layout file 'region_pick_item.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class RegionPickItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button textView;

    private RegionPickItemBinding(@NonNull RelativeLayout rootView, @NonNull Button textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegionPickItemBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static RegionPickItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.region_pick_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static RegionPickItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.textView;
            Button textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new RegionPickItemBinding((RelativeLayout) rootView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
