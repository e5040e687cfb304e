/*
 * Gives typed access to a layout rooted at a ScrollView that contains a TypefacedButton and a
 * TypefacedTextView message field. The inflate overloads inflate the root unattached, optionally
 * add it to a parent, then pass it to bind. bind finds both children by ID and throws, naming the
 * resource, when either is missing.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;
import ext.TypefacedTextView;

public final class ActivityOrderDistributedToNextDriverBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnHome;

  /**
   * Refers to the same object as rootView, since the root is the scroll view.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TypefacedTextView txtMessage;

  private ActivityOrderDistributedToNextDriverBinding(@NonNull ScrollView rootView,
      @NonNull TypefacedButton btnHome, @NonNull ScrollView scrollView,
      @NonNull TypefacedTextView txtMessage) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.scrollView = scrollView;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderDistributedToNextDriverBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no layout parameters from a container until the caller
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderDistributedToNextDriverBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; with true, a null parent fails at
    // addView. Inflating unattached first keeps bind working on the layout's own root rather than
    // on parent.
    View root = inflater.inflate(R.layout.activity_order_distributed_to_next_driver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderDistributedToNextDriverBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. For example, with btnHome found but txtMessage absent, the
    // break leaves id equal to R.id.txtMessage, and the exception names that resource.
    missingId: {
      id = R.id.btnHome;
      TypefacedButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txtMessage;
      TypefacedTextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // The cast root fills both the private root and the public scrollView field, so the two are
      // the same object.
      return new ActivityOrderDistributedToNextDriverBinding((ScrollView) rootView, btnHome,
          scrollView, txtMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
