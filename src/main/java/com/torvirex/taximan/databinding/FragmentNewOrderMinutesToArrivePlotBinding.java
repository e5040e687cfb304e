/*
 * Holds the start and end address TextViews of fragment_new_order_minutes_to_arrive_plot, whose
 * root is a ConstraintLayout. inflate creates the layout and passes it to bind, which finds both
 * views or throws before any instance is built.
 */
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

public final class FragmentNewOrderMinutesToArrivePlotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtEndAddress;

  @NonNull
  public final TextView txtStartAddress;

  /**
   * Private so that both text views are known to be present whenever an instance exists.
   */
  private FragmentNewOrderMinutesToArrivePlotBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView txtEndAddress, @NonNull TextView txtStartAddress) {
    this.rootView = rootView;
    this.txtEndAddress = txtEndAddress;
    this.txtStartAddress = txtStartAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewOrderMinutesToArrivePlotBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewOrderMinutesToArrivePlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; attaching happens explicitly below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_new_order_minutes_to_arrive_plot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewOrderMinutesToArrivePlotBinding bind(@NonNull View rootView) {
    int id;
    // txtEndAddress is checked before txtStartAddress, so when both are missing the error names
    // txtEndAddress.
    missingId: {
      id = R.id.txtEndAddress;
      TextView txtEndAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtEndAddress == null) {
        break missingId;
      }

      id = R.id.txtStartAddress;
      TextView txtStartAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtStartAddress == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentNewOrderMinutesToArrivePlotBinding((ConstraintLayout) rootView,
          txtEndAddress, txtStartAddress);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
