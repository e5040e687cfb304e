/*
 * Gives typed access to the views of the fragment_plot_order_status_info layout: a
 * ConstraintLayout root holding a Button and a TextView. Both inflate overloads end in bind, and
 * bind can also be called on a view tree that is already inflated. bind looks up each child by ID
 * and builds the holder only when every required view is found.
 */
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

public final class FragmentPlotOrderStatusInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final TextView txtStatusInfo;

  private FragmentPlotOrderStatusInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNext, @NonNull TextView txtStatusInfo) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.txtStatusInfo = txtStatusInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlotOrderStatusInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlotOrderStatusInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching. With true, LayoutInflater returns
    // the parent rather than the new root, and bind would then search the wrong tree. parent still
    // supplies the layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_plot_order_status_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlotOrderStatusInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, so a successful path only ever leaves
    // through the return inside it.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.txtStatusInfo;
      TextView txtStatusInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusInfo == null) {
        break missingId;
      }

      return new FragmentPlotOrderStatusInfoBinding((ConstraintLayout) rootView, btnNext,
          txtStatusInfo);
    }
    // Reached only through a break, so id still holds the ID that failed. If btnNext and
    // txtStatusInfo are both absent, the message names btnNext, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
