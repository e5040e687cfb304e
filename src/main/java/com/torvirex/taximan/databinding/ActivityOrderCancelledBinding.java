/*
 * Gives typed access to a layout rooted at a ScrollView that holds a TypefacedButton and a plain
 * TextView for an order number. Instances come only from bind, called directly or after an inflate
 * overload. bind rejects the layout when either child is absent, naming the first one it could not
 * find.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;

public final class ActivityOrderCancelledBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnHome;

  /**
   * Refers to the same object as rootView, so getRoot and this field return one ScrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtOrderNum;

  private ActivityOrderCancelledBinding(@NonNull ScrollView rootView,
      @NonNull TypefacedButton btnHome, @NonNull ScrollView scrollView,
      @NonNull TextView txtOrderNum) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.scrollView = scrollView;
    this.txtOrderNum = txtOrderNum;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderCancelledBinding inflate(@NonNull LayoutInflater inflater) {
    // For an unparented view: the root gets no layout parameters from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderCancelledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so bind always receives the
    // layout's own root and never the parent.
    View root = inflater.inflate(R.layout.activity_order_cancelled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderCancelledBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnHome;
      TypefacedButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a ScrollView throws ClassCastException here
      // rather than the missing-ID error.
      ScrollView scrollView = (ScrollView) rootView;

      // id is reassigned before this lookup, so a missing txtOrderNum makes the exception below
      // name R.id.txtOrderNum.
      id = R.id.txtOrderNum;
      TextView txtOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderNum == null) {
        break missingId;
      }

      return new ActivityOrderCancelledBinding((ScrollView) rootView, btnHome, scrollView,
          txtOrderNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
