/*
 * Binds the error-report layout, whose root is a ScrollView holding a home button and an
 * order-number text view. inflate inflates the layout and passes the root to bind. bind requires
 * both children, casts the root, and throws NullPointerException naming the first missing id.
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

public final class ActivityErrorReportBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnHome;

  /**
   * This is the same object as rootView; it is exposed under its own name but is not a separate
   * child view.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TypefacedTextView txtOrderNum;

  private ActivityErrorReportBinding(@NonNull ScrollView rootView,
      @NonNull TypefacedButton btnHome, @NonNull ScrollView scrollView,
      @NonNull TypefacedTextView txtOrderNum) {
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
  public static ActivityErrorReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated without attaching it. When attachToParent is true it is added to parent
   * afterwards, which then must not be null.
   */
  @NonNull
  public static ActivityErrorReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_error_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityErrorReportBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.btnHome;
      TypefacedButton btnHome = ViewBindings.findChildViewById(rootView, id);
      // btnHome is checked before txtOrderNum, so when both views are absent the report names
      // btnHome.
      if (btnHome == null) {
        break missingId;
      }

      // The cast runs between the two lookups and throws ClassCastException if the root is not a
      // ScrollView.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txtOrderNum;
      TypefacedTextView txtOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderNum == null) {
        break missingId;
      }

      return new ActivityErrorReportBinding((ScrollView) rootView, btnHome, scrollView, txtOrderNum);
    }
    // This is reached only after a break, with id still set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
