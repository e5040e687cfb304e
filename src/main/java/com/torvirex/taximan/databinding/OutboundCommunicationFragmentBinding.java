package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;

/**
 * A view binding class for the layout file 'outbound_communication_fragment.xml'.
 * 
 * <p>
 * It binds the views present in the layout file and provides direct,
 * type-safe references to them.
 */
public final class OutboundCommunicationFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RadioButton btnMsgToClient;

    @NonNull
    public final RadioButton btnMsgToDispatcher;

    @NonNull
    public final TypefacedButton btnNo;

    @NonNull
    public final TypefacedButton btnYes;

    @NonNull
    public final FragmentContainerView fragmentContainerView;

    @NonNull
    public final Spinner spnReason;

    @NonNull
    public final EditText txtFree;

    private OutboundCommunicationFragmentBinding(@NonNull LinearLayout rootView,
            @NonNull RadioButton btnMsgToClient, @NonNull RadioButton btnMsgToDispatcher,
            @NonNull TypefacedButton btnNo, @NonNull TypefacedButton btnYes,
            @NonNull FragmentContainerView fragmentContainerView, @NonNull Spinner spnReason,
            @NonNull EditText txtFree) {
        this.rootView = rootView;
        this.btnMsgToClient = btnMsgToClient;
        this.btnMsgToDispatcher = btnMsgToDispatcher;
        this.btnNo = btnNo;
        this.btnYes = btnYes;
        this.fragmentContainerView = fragmentContainerView;
        this.spnReason = spnReason;
        this.txtFree = txtFree;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OutboundCommunicationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static OutboundCommunicationFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.outbound_communication_fragment, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static OutboundCommunicationFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnMsgToClient;
            RadioButton btnMsgToClient = ViewBindings.findChildViewById(rootView, id);
            if (btnMsgToClient == null) {
                break missingId;
            }

            id = R.id.btnMsgToDispatcher;
            RadioButton btnMsgToDispatcher = ViewBindings.findChildViewById(rootView, id);
            if (btnMsgToDispatcher == null) {
                break missingId;
            }

            id = R.id.btnNo;
            TypefacedButton btnNo = ViewBindings.findChildViewById(rootView, id);
            if (btnNo == null) {
                break missingId;
            }

            id = R.id.btnYes;
            TypefacedButton btnYes = ViewBindings.findChildViewById(rootView, id);
            if (btnYes == null) {
                break missingId;
            }

            id = R.id.fragmentContainerView;
            FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainerView == null) {
                break missingId;
            }

            id = R.id.spnReason;
            Spinner spnReason = ViewBindings.findChildViewById(rootView, id);
            if (spnReason == null) {
                break missingId;
            }

            id = R.id.txtFree;
            EditText txtFree = ViewBindings.findChildViewById(rootView, id);
            if (txtFree == null) {
                break missingId;
            }

            return new OutboundCommunicationFragmentBinding((LinearLayout) rootView, btnMsgToClient,
                    btnMsgToDispatcher, btnNo, btnYes, fragmentContainerView, spnReason, txtFree);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
