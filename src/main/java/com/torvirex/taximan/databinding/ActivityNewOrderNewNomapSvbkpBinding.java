/*
 * Binds a layout whose views are inflated straight into a caller-supplied parent, so the parent
 * becomes the binding's root. It exposes five TypefacedButton confirm buttons, a TableLayout
 * container, a plain Button, another TypefacedButton, an overlay RelativeLayout and two
 * TypefacedTextViews. inflate attaches the views and then hands the parent to bind. bind looks up
 * all ten children in a fixed order and fails on the first one that is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;
import ext.TypefacedTextView;

public final class ActivityNewOrderNewNomapSvbkpBinding implements ViewBinding {
  /**
   * Typed as a plain View rather than a specific layout class, since the root is whatever parent
   * the caller passed in.
   */
  @NonNull
  private final View rootView;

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

  @NonNull
  public final TableLayout btnContainer;

  @NonNull
  public final Button btnImHere;

  @NonNull
  public final TypefacedButton btnNewMsg;

  @NonNull
  public final RelativeLayout overlayFragmentContainer;

  @NonNull
  public final TypefacedTextView txtFromAddress;

  @NonNull
  public final TypefacedTextView txtTo;

  private ActivityNewOrderNewNomapSvbkpBinding(@NonNull View rootView,
      @NonNull TypefacedButton btnConfirm10Min, @NonNull TypefacedButton btnConfirm1Min,
      @NonNull TypefacedButton btnConfirm4Min, @NonNull TypefacedButton btnConfirm7Min,
      @NonNull TypefacedButton btnConfirmGT10Min, @NonNull TableLayout btnContainer,
      @NonNull Button btnImHere, @NonNull TypefacedButton btnNewMsg,
      @NonNull RelativeLayout overlayFragmentContainer, @NonNull TypefacedTextView txtFromAddress,
      @NonNull TypefacedTextView txtTo) {
    this.rootView = rootView;
    this.btnConfirm10Min = btnConfirm10Min;
    this.btnConfirm1Min = btnConfirm1Min;
    this.btnConfirm4Min = btnConfirm4Min;
    this.btnConfirm7Min = btnConfirm7Min;
    this.btnConfirmGT10Min = btnConfirmGT10Min;
    this.btnContainer = btnContainer;
    this.btnImHere = btnImHere;
    this.btnNewMsg = btnNewMsg;
    this.overlayFragmentContainer = overlayFragmentContainer;
    this.txtFromAddress = txtFromAddress;
    this.txtTo = txtTo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload, so this layout cannot be inflated standalone and always
   * goes into a parent.
   */
  @NonNull
  public static ActivityNewOrderNewNomapSvbkpBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation does not stop a null argument at runtime. This check fails early
    // with a message naming the parameter, instead of an error deeper inside inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so bind searches parent
    // itself for the children.
    inflater.inflate(R.layout.activity_new_order_new_nomap_svbkp, parent);
    return bind(parent);
  }

  @NonNull
  public static ActivityNewOrderNewNomapSvbkpBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in field order, and id is set before each one, so a break leaves id holding
    // the first missing ID. For example, if btnConfirm10Min exists but btnConfirm1Min does not,
    // the exception names btnConfirm1Min's resource.
    missingId: {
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

      id = R.id.btn_container;
      TableLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.btnImHere;
      // btnImHere is a plain Button, unlike the TypefacedButton fields around it. The declared
      // type must match the view class in the layout, or the assignment fails with
      // ClassCastException.
      Button btnImHere = ViewBindings.findChildViewById(rootView, id);
      if (btnImHere == null) {
        break missingId;
      }

      id = R.id.btnNewMsg;
      TypefacedButton btnNewMsg = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMsg == null) {
        break missingId;
      }

      id = R.id.overlay_fragment_container;
      RelativeLayout overlayFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayFragmentContainer == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      TypefacedTextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtTo;
      TypefacedTextView txtTo = ViewBindings.findChildViewById(rootView, id);
      if (txtTo == null) {
        break missingId;
      }

      // rootView is passed through uncast because the field is a plain View, so any parent type is
      // accepted.
      return new ActivityNewOrderNewNomapSvbkpBinding(rootView, btnConfirm10Min, btnConfirm1Min,
          btnConfirm4Min, btnConfirm7Min, btnConfirmGT10Min, btnContainer, btnImHere, btnNewMsg,
          overlayFragmentContainer, txtFromAddress, txtTo);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
