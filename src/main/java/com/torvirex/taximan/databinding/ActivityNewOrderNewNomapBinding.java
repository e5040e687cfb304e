/*
 * Gives typed access to a layout whose root is a ScrollView holding a FrameLayout button container
 * and two TypefacedTextView address fields. Callers can inflate through either inflate overload or
 * pass an existing root to bind. Both paths end in bind, which finds every required child once, so
 * later code can use the public fields without further lookups.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class ActivityNewOrderNewNomapBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout btnContainer;

  /**
   * Refers to the same object as rootView, because the layout's root is itself the scroll view.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TypefacedTextView txtFromAddress;

  @NonNull
  public final TypefacedTextView txtTo;

  private ActivityNewOrderNewNomapBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout btnContainer, @NonNull ScrollView scrollView,
      @NonNull TypefacedTextView txtFromAddress, @NonNull TypefacedTextView txtTo) {
    this.rootView = rootView;
    this.btnContainer = btnContainer;
    this.scrollView = scrollView;
    this.txtFromAddress = txtFromAddress;
    this.txtTo = txtTo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewOrderNewNomapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewOrderNewNomapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so parent only supplies layout parameters. Attaching is
    // done by hand below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_new_order_new_nomap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewOrderNewNomapBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check. Breaking out of this block therefore
    // leaves id naming the first child that was not found.
    missingId: {
      id = R.id.btn_container;
      FrameLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a ScrollView throws ClassCastException here
      // rather than the missing-ID error.
      ScrollView scrollView = (ScrollView) rootView;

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

      return new ActivityNewOrderNewNomapBinding((ScrollView) rootView, btnContainer, scrollView,
          txtFromAddress, txtTo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
