/*
 * Binds the actionbar_plot_orders layout to typed view references. Either inflate method builds
 * the view tree and passes its root to bind, which finds the icon and the order-count text by ID
 * and stores them in final fields. bind can also be called on a view tree that was inflated
 * elsewhere, so the lookups run only once per tree.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActionbarPlotOrdersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView plotIcon;

  @NonNull
  public final TextView txtNumPlotOrders;

  private ActionbarPlotOrdersBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView plotIcon, @NonNull TextView txtNumPlotOrders) {
    this.rootView = rootView;
    this.plotIcon = plotIcon;
    this.txtNumPlotOrders = txtNumPlotOrders;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarPlotOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarPlotOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params here.
    // Attaching is done by hand below, so passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.actionbar_plot_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarPlotOrdersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its ID into id before searching. A break therefore leaves id holding the
    // first missing view in this order, and reaching the return means both views were found.
    missingId: {
      id = R.id.plotIcon;
      AppCompatImageView plotIcon = ViewBindings.findChildViewById(rootView, id);
      if (plotIcon == null) {
        break missingId;
      }

      id = R.id.txtNumPlotOrders;
      TextView txtNumPlotOrders = ViewBindings.findChildViewById(rootView, id);
      if (txtNumPlotOrders == null) {
        break missingId;
      }

      return new ActionbarPlotOrdersBinding((ConstraintLayout) rootView, plotIcon,
          txtNumPlotOrders);
    }
    // Converts the numeric ID into its resource name so the exception names the view, for example
    // the full name of R.id.plotIcon rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
