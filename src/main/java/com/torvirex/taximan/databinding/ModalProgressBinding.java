/*
 * Wraps the modal_progress layout, whose root is itself a ProgressBar with no children bound.
 * inflate creates it, optionally attaches it, and calls bind, which checks for null and casts the
 * root.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvirex.taximan.R;

public final class ModalProgressBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  private ModalProgressBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the ProgressBar itself because attachToRoot is false. The optional
    // addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.modal_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalProgressBinding bind(@NonNull View rootView) {
    // The only explicit check is for a null root. A root that is not a ProgressBar fails at the
    // cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ModalProgressBinding((ProgressBar) rootView);
  }
}
