/*
 * Binds the dialog_new_outbound_message layout: a LinearLayout root holding two custom typefaced
 * buttons, a reason spinner and a free-text field. inflate builds the tree and calls bind. bind
 * resolves the four required children in a fixed order: btnNo, btnYes, spnReason, then txtFree. It
 * builds the binding only when all are found, so callers can use every field without null checks.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;

public final class DialogNewOutboundMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TypefacedButton btnNo;

  @NonNull
  public final TypefacedButton btnYes;

  @NonNull
  public final Spinner spnReason;

  @NonNull
  public final EditText txtFree;

  private DialogNewOutboundMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TypefacedButton btnNo, @NonNull TypefacedButton btnYes, @NonNull Spinner spnReason,
      @NonNull EditText txtFree) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.spnReason = spnReason;
    this.txtFree = txtFree;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewOutboundMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewOutboundMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; the explicit addView below does that, and
    // it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_outbound_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewOutboundMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btnNo is looked up first, so a layout missing both buttons reports btnNo in the exception.
      id = R.id.btnNo;
      // Both buttons are cast to the ext.TypefacedButton class; a plain Button with either ID
      // would throw ClassCastException here.
      TypefacedButton btnNo = (TypefacedButton) ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btnYes;
      TypefacedButton btnYes = (TypefacedButton) ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.spnReason;
      Spinner spnReason = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spnReason == null) {
        break missingId;
      }

      id = R.id.txtFree;
      // An EditText subclass with this ID passes the cast, but a plain TextView does not.
      EditText txtFree = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (txtFree == null) {
        break missingId;
      }

      return new DialogNewOutboundMessageBinding((LinearLayout) rootView, btnNo, btnYes, spnReason,
          txtFree);
    }
    // id holds the ID of the lookup that broke out of the block, so the message names the view
    // that was actually missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
