/*
 * Wraps the dialog_continue_x layout: a ConstraintLayout root with a continue button and a cancel
 * text view. inflate creates the tree and hands it to bind. bind looks up each required child in
 * order and builds the binding only when all of them are found, otherwise it throws naming the
 * first one that is missing.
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class DialogContinueXBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton btnContinue;

  @NonNull
  public final TextView txtCancel;

  private DialogContinueXBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton btnContinue, @NonNull TextView txtCancel) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.txtCancel = txtCancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContinueXBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContinueXBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_continue_x, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContinueXBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID whose view was
    // missing; if btnContinue is absent, txtCancel is never searched for.
    missingId: {
      id = R.id.btnContinue;
      ExtendedFloatingActionButton btnContinue =
          (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.txtCancel;
      TextView txtCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCancel == null) {
        break missingId;
      }

      return new DialogContinueXBinding((ConstraintLayout) rootView, btnContinue, txtCancel);
    }
    // The message is built from the failed ID's resource name, giving text such as "Missing
    // required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
