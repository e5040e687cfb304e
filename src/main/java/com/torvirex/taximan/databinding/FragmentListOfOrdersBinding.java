/*
 * Wraps the fragment_list_of_orders layout, whose only referenced child is the ListView lstOrders.
 * inflate creates the tree, and bind finds that list and throws a NullPointerException with its
 * resource name if it is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentListOfOrdersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView lstOrders;

  private FragmentListOfOrdersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView lstOrders) {
    this.rootView = rootView;
    this.lstOrders = lstOrders;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListOfOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given: the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListOfOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not the parent, reaches bind; attaching
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_list_of_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListOfOrdersBinding bind(@NonNull View rootView) {
    // With only one required view no labelled block is needed, and the check and throw sit inline.
    int id = R.id.lstOrders;
    ListView lstOrders = ViewBindings.findChildViewById(rootView, id);
    if (lstOrders == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout root is a ConstraintLayout and throws ClassCastException
    // otherwise.
    return new FragmentListOfOrdersBinding((ConstraintLayout) rootView, lstOrders);
  }
}
