/*
 * Binds the dialog_new_order_bottom_sheet layout: a ConstraintLayout root with a next button, a
 * scroll view and a text view for the pickup address. bind checks each required child in turn and
 * returns a binding only when all three are present; otherwise it throws, naming the first missing
 * view. The inflate overloads share that path.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class DialogNewOrderBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ScrollView scrollView4;

  @NonNull
  public final TextView txtFromAddress;

  private DialogNewOrderBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNext, @NonNull ScrollView scrollView4, @NonNull TextView txtFromAddress) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.scrollView4 = scrollView4;
    this.txtFromAddress = txtFromAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewOrderBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewOrderBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that match it;
    // attachToParent is applied separately so the view is never added twice.
    View root = inflater.inflate(R.layout.dialog_new_order_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewOrderBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before it runs, so a break leaves id naming the view that failed.
    // For example, if txtFromAddress is absent, btnNext and scrollView4 have already been found
    // and the error names txtFromAddress.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.scrollView4;
      ScrollView scrollView4 = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView4 == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      TextView txtFromAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, which lets the constructor take all fields
      // as non-null.
      return new DialogNewOrderBottomSheetBinding((ConstraintLayout) rootView, btnNext, scrollView4,
          txtFromAddress);
    }
    // Resolving the resource name makes the exception text readable instead of showing a raw
    // integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
