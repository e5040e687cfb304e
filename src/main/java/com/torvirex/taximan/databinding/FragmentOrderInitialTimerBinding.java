/*
 * Binds the initial timer layout: two buttons found by id, plus the root itself, which is also
 * exposed as tableLayout2. Both inflate overloads pass through bind, and bind throws with the
 * resource name of the first button it cannot find.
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

public final class FragmentOrderInitialTimerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNewOrderInitialNo;

  @NonNull
  public final Button btnNewOrderInitialYes;

  /**
   * Not a lookup result but the root cast to ConstraintLayout, so it is always the same object
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout tableLayout2;

  private FragmentOrderInitialTimerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNewOrderInitialNo, @NonNull Button btnNewOrderInitialYes,
      @NonNull ConstraintLayout tableLayout2) {
    this.rootView = rootView;
    this.btnNewOrderInitialNo = btnNewOrderInitialNo;
    this.btnNewOrderInitialYes = btnNewOrderInitialYes;
    this.tableLayout2 = tableLayout2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderInitialTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderInitialTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_order_initial_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the two buttons can be missing; if btnNewOrderInitialNo is absent, the message names it
   * and btnNewOrderInitialYes is never looked up.
   */
  @NonNull
  public static FragmentOrderInitialTimerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnNewOrderInitialNo;
      Button btnNewOrderInitialNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNewOrderInitialNo == null) {
        break missingId;
      }

      id = R.id.btnNewOrderInitialYes;
      Button btnNewOrderInitialYes = ViewBindings.findChildViewById(rootView, id);
      if (btnNewOrderInitialYes == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a missing button is reported before a root of the
      // wrong type, which would raise ClassCastException here.
      ConstraintLayout tableLayout2 = (ConstraintLayout) rootView;

      return new FragmentOrderInitialTimerBinding((ConstraintLayout) rootView,
          btnNewOrderInitialNo, btnNewOrderInitialYes, tableLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
