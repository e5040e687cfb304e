/*
 * Holds typed references to the cancel button and the five minute-choice Buttons of
 * fragment_new_order_minutes_to_arrive, a layout rooted in a ConstraintLayout. inflate builds the
 * layout and hands the root to bind; bind checks each button in turn and only then constructs the
 * instance. The tableLayout field is not looked up separately: it is the root view itself, so
 * tableLayout and getRoot() refer to the same object.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentNewOrderMinutesToArriveBinding implements ViewBinding {
  /**
   * Root of the layout as passed to bind; the same reference is also stored in tableLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm10Min;

  @NonNull
  public final Button btnConfirm1Min;

  @NonNull
  public final Button btnConfirm4Min;

  @NonNull
  public final Button btnConfirm7Min;

  @NonNull
  public final Button btnConfirmGT10Min;

  /**
   * Same object as rootView; bind casts the root instead of searching for it among the root's
   * children.
   */
  @NonNull
  public final ConstraintLayout tableLayout;

  private FragmentNewOrderMinutesToArriveBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnConfirm10Min, @NonNull Button btnConfirm1Min,
      @NonNull Button btnConfirm4Min, @NonNull Button btnConfirm7Min,
      @NonNull Button btnConfirmGT10Min, @NonNull ConstraintLayout tableLayout) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm10Min = btnConfirm10Min;
    this.btnConfirm1Min = btnConfirm1Min;
    this.btnConfirm4Min = btnConfirm4Min;
    this.btnConfirm7Min = btnConfirm7Min;
    this.btnConfirmGT10Min = btnConfirmGT10Min;
    this.tableLayout = tableLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewOrderMinutesToArriveBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewOrderMinutesToArriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always works on a detached root; when attachToParent
    // is true, the addView below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_order_minutes_to_arrive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewOrderMinutesToArriveBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id tracks the current one. If btnCancel is missing, id is
    // still R.id.btnCancel at the break, none of the confirm buttons are examined, and the
    // exception names btnCancel.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm10Min;
      Button btnConfirm10Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm10Min == null) {
        break missingId;
      }

      id = R.id.btnConfirm1Min;
      Button btnConfirm1Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm1Min == null) {
        break missingId;
      }

      id = R.id.btnConfirm4Min;
      Button btnConfirm4Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm4Min == null) {
        break missingId;
      }

      id = R.id.btnConfirm7Min;
      Button btnConfirm7Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm7Min == null) {
        break missingId;
      }

      id = R.id.btnConfirmGT10Min;
      Button btnConfirmGT10Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmGT10Min == null) {
        break missingId;
      }

      // Taken from the root rather than through findChildViewById; this cast and the one in the
      // constructor call both throw ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout tableLayout = (ConstraintLayout) rootView;

      return new FragmentNewOrderMinutesToArriveBinding((ConstraintLayout) rootView, btnCancel,
          btnConfirm10Min, btnConfirm1Min, btnConfirm4Min, btnConfirm7Min, btnConfirmGT10Min,
          tableLayout);
    }
    // Reached only through a break, so id holds the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
