/*
 * Binds the fragment_new_order layout: the Google Maps MapView orderInitialMap, the scroll
 * container for addresses, a button FrameLayout and three text views for origin, destination and
 * route details. The inflate overloads create the tree and call bind. bind looks up the six
 * children in order and throws a NullPointerException with the resource name of the first one
 * missing. All fields are required and final.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;
import com.google.android.gms.maps.MapView;

public final class FragmentNewOrderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView addressScrollContainer;

  /**
   * The field name btnContainer maps to the layout id btn_container.
   */
  @NonNull
  public final FrameLayout btnContainer;

  /**
   * A Google Maps MapView; nothing here forwards lifecycle calls to it, so the owning code must.
   */
  @NonNull
  public final MapView orderInitialMap;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtRouteDetails;

  @NonNull
  public final TextView txtTo;

  private FragmentNewOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView addressScrollContainer, @NonNull FrameLayout btnContainer,
      @NonNull MapView orderInitialMap, @NonNull TextView txtFromAddress,
      @NonNull TextView txtRouteDetails, @NonNull TextView txtTo) {
    this.rootView = rootView;
    this.addressScrollContainer = addressScrollContainer;
    this.btnContainer = btnContainer;
    this.orderInitialMap = orderInitialMap;
    this.txtFromAddress = txtFromAddress;
    this.txtRouteDetails = txtRouteDetails;
    this.txtTo = txtTo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root, not the parent, must reach bind; attaching afterwards needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_new_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewOrderBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.addressScrollContainer;
      ScrollView addressScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressScrollContainer == null) {
        break missingId;
      }

      id = R.id.btn_container;
      FrameLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.orderInitialMap;
      MapView orderInitialMap = ViewBindings.findChildViewById(rootView, id);
      if (orderInitialMap == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtRouteDetails;
      TextView txtRouteDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtRouteDetails == null) {
        break missingId;
      }

      id = R.id.txtTo;
      TextView txtTo = ViewBindings.findChildViewById(rootView, id);
      if (txtTo == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentNewOrderBinding((ConstraintLayout) rootView, addressScrollContainer,
          btnContainer, orderInitialMap, txtFromAddress, txtRouteDetails, txtTo);
    }
    // Turns the id of the failed lookup into its full resource name, so the message says which
    // view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
