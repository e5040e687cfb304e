/*
 * Wraps the spinner_dropdown layout, whose root TypefacedTextView is its only bound view. Both
 * inflate overloads end in bind, which checks for null and casts the root without any child
 * lookup.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class SpinnerDropdownBinding implements ViewBinding {
  @NonNull
  private final TypefacedTextView rootView;

  private SpinnerDropdownBinding(@NonNull TypefacedTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TypefacedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.spinner_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownBinding bind(@NonNull View rootView) {
    // No child lookup happens here, so this explicit check is what rejects a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than TypefacedTextView throws ClassCastException.
    return new SpinnerDropdownBinding((TypefacedTextView) rootView);
  }
}
