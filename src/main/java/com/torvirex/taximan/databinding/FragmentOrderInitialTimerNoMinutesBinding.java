/*
 * Binds a layout whose root is a TableLayout holding two TypefacedButton children, btnConfirm and
 * btnNewOrderInitialNo. Both inflate overloads finish in bind. bind looks the two up by id, throws
 * naming the first one absent, and casts the root only once both are found.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;

public final class FragmentOrderInitialTimerNoMinutesBinding implements ViewBinding {
  /**
   * The root is a TableLayout, and getRoot returns it with that type, so callers need no cast.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TypefacedButton btnConfirm;

  @NonNull
  public final TypefacedButton btnNewOrderInitialNo;

  private FragmentOrderInitialTimerNoMinutesBinding(@NonNull TableLayout rootView,
      @NonNull TypefacedButton btnConfirm, @NonNull TypefacedButton btnNewOrderInitialNo) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnNewOrderInitialNo = btnNewOrderInitialNo;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderInitialTimerNoMinutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderInitialTimerNoMinutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_order_initial_timer_no_minutes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrderInitialTimerNoMinutesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnConfirm;
      // Both lookups are typed TypefacedButton, so a view of another class under these ids fails
      // with ClassCastException at the assignment, not with the missing-view error.
      TypefacedButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnNewOrderInitialNo;
      TypefacedButton btnNewOrderInitialNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNewOrderInitialNo == null) {
        break missingId;
      }

      // Casting to TableLayout here throws ClassCastException if the inflated root is any other
      // kind of view.
      return new FragmentOrderInitialTimerNoMinutesBinding((TableLayout) rootView, btnConfirm,
          btnNewOrderInitialNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
