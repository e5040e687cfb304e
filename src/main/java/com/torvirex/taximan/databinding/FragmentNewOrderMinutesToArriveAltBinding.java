/*
 * Holds typed references to the cancel button and the five minute-choice TypefacedButtons of the
 * fragment_new_order_minutes_to_arrive_alt layout, whose root is a TableLayout. Callers get an
 * instance from inflate, which builds the layout and then delegates to bind, or from bind on a
 * view that already exists. bind resolves every child before the private constructor runs, so each
 * public field is final and non-null once an instance exists.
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

public final class FragmentNewOrderMinutesToArriveAltBinding implements ViewBinding {
  /**
   * The view that bind received, cast to TableLayout; getRoot returns this same object so the
   * caller can place it in a view hierarchy.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TypefacedButton btnCancel;

  @NonNull
  public final TypefacedButton btnConfirm10Min;

  @NonNull
  public final TypefacedButton btnConfirm1Min;

  @NonNull
  public final TypefacedButton btnConfirm4Min;

  @NonNull
  public final TypefacedButton btnConfirm7Min;

  @NonNull
  public final TypefacedButton btnConfirmGT10Min;

  /**
   * Private so that instances only come from bind, after every button has been found.
   */
  private FragmentNewOrderMinutesToArriveAltBinding(@NonNull TableLayout rootView,
      @NonNull TypefacedButton btnCancel, @NonNull TypefacedButton btnConfirm10Min,
      @NonNull TypefacedButton btnConfirm1Min, @NonNull TypefacedButton btnConfirm4Min,
      @NonNull TypefacedButton btnConfirm7Min, @NonNull TypefacedButton btnConfirmGT10Min) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm10Min = btnConfirm10Min;
    this.btnConfirm1Min = btnConfirm1Min;
    this.btnConfirm4Min = btnConfirm4Min;
    this.btnConfirm7Min = btnConfirm7Min;
    this.btnConfirmGT10Min = btnConfirmGT10Min;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent, so the inflated root gets no layout params from a parent and
   * stays detached.
   */
  @NonNull
  public static FragmentNewOrderMinutesToArriveAltBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewOrderMinutesToArriveAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params here;
    // attaching is done by the addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_new_order_minutes_to_arrive_alt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewOrderMinutesToArriveAltBinding bind(@NonNull View rootView) {
    int id;
    // Each required view is looked up in declaration order, and id is set before each lookup, so
    // the first null breaks out with id naming that view. For example, if btnConfirm4Min is
    // absent, btnConfirm7Min and btnConfirmGT10Min are never examined and the exception names
    // btnConfirm4Min's resource.
    missingId: {
      id = R.id.btnCancel;
      TypefacedButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm10Min;
      TypefacedButton btnConfirm10Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm10Min == null) {
        break missingId;
      }

      id = R.id.btnConfirm1Min;
      TypefacedButton btnConfirm1Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm1Min == null) {
        break missingId;
      }

      id = R.id.btnConfirm4Min;
      TypefacedButton btnConfirm4Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm4Min == null) {
        break missingId;
      }

      id = R.id.btnConfirm7Min;
      TypefacedButton btnConfirm7Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm7Min == null) {
        break missingId;
      }

      id = R.id.btnConfirmGT10Min;
      TypefacedButton btnConfirmGT10Min = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmGT10Min == null) {
        break missingId;
      }

      // The cast assumes the layout root is a TableLayout; any other root type fails here with
      // ClassCastException even when every button was found.
      return new FragmentNewOrderMinutesToArriveAltBinding((TableLayout) rootView, btnCancel,
          btnConfirm10Min, btnConfirm1Min, btnConfirm4Min, btnConfirm7Min, btnConfirmGT10Min);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the error
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
