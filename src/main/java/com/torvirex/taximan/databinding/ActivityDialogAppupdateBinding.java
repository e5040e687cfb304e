/*
 * Binds the app-update dialog layout: a LinearLayout root holding an install button and a text
 * view. inflate builds the view tree and hands the root to bind. bind requires both children and
 * fails with the missing id's resource name if either is absent, so a returned binding always has
 * both fields set.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;
import ext.TypefacedTextView;

public final class ActivityDialogAppupdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TypefacedButton btnInstall;

  @NonNull
  public final TypefacedTextView textView4;

  private ActivityDialogAppupdateBinding(@NonNull LinearLayout rootView,
      @NonNull TypefacedButton btnInstall, @NonNull TypefacedTextView textView4) {
    this.rootView = rootView;
    this.btnInstall = btnInstall;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDialogAppupdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent set to false, parent may be null and the caller adds the root itself. With
   * true, the root is added to parent after inflation.
   */
  @NonNull
  public static ActivityDialogAppupdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dialog_appupdate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDialogAppupdateBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.btnInstall;
      TypefacedButton btnInstall = ViewBindings.findChildViewById(rootView, id);
      // btnInstall is checked first, so if both views are missing the error names btnInstall.
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.textView4;
      TypefacedTextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityDialogAppupdateBinding((LinearLayout) rootView, btnInstall, textView4);
    }
    // The message carries the full resource name of the first missing view rather than the bare
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
