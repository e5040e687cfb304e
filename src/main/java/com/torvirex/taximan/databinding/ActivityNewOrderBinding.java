/*
 * Binds the activity_new_order layout, a ScrollView holding three TypefacedButton controls, a
 * Spinner and four TypefacedTextView labels. inflate creates the tree, optionally attaches it, and
 * passes it to bind. bind looks up every required child in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. On success the views are exposed as
 * public final fields and the root through getRoot, with the scrollView field referring to the
 * same root.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;
import ext.TypefacedTextView;

public final class ActivityNewOrderBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnNewMsg;

  @NonNull
  public final TypefacedButton btnNext;

  @NonNull
  public final TypefacedButton btnRoute;

  /**
   * Here the minutes_to_arrive id is bound as a Spinner, not a TextView as in the in-request
   * binding, so a layout with a different view type under this id fails at the assignment with
   * ClassCastException.
   */
  @NonNull
  public final Spinner minutesToArrive;

  /**
   * This is the root, not a child: bind assigns the cast rootView, so scrollView == getRoot().
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TypefacedTextView textView6;

  @NonNull
  public final TypefacedTextView txtFromAddress;

  @NonNull
  public final TypefacedTextView txtOrderNum;

  @NonNull
  public final TypefacedTextView txtTo;

  /**
   * The constructor is private, and bind calls it only after all eight lookups returned non-null.
   */
  private ActivityNewOrderBinding(@NonNull ScrollView rootView, @NonNull TypefacedButton btnNewMsg,
      @NonNull TypefacedButton btnNext, @NonNull TypefacedButton btnRoute,
      @NonNull Spinner minutesToArrive, @NonNull ScrollView scrollView,
      @NonNull TypefacedTextView textView6, @NonNull TypefacedTextView txtFromAddress,
      @NonNull TypefacedTextView txtOrderNum, @NonNull TypefacedTextView txtTo) {
    this.rootView = rootView;
    this.btnNewMsg = btnNewMsg;
    this.btnNext = btnNext;
    this.btnRoute = btnRoute;
    this.minutesToArrive = minutesToArrive;
    this.scrollView = scrollView;
    this.textView6 = textView6;
    this.txtFromAddress = txtFromAddress;
    this.txtOrderNum = txtOrderNum;
    this.txtTo = txtTo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewOrderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The checks run in field order, which sets which id the exception reports when several
      // views are missing.
      id = R.id.btnNewMsg;
      TypefacedButton btnNewMsg = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMsg == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TypefacedButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnRoute;
      TypefacedButton btnRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnRoute == null) {
        break missingId;
      }

      id = R.id.minutes_to_arrive;
      Spinner minutesToArrive = ViewBindings.findChildViewById(rootView, id);
      if (minutesToArrive == null) {
        break missingId;
      }

      // The scroll view needs no lookup and cannot be missing, but a root of another type throws
      // ClassCastException here.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.textView6;
      // The custom TypefacedTextView type must match the view in the layout, or the assignment
      // from the generic lookup throws ClassCastException.
      TypefacedTextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      TypefacedTextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtOrderNum;
      TypefacedTextView txtOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderNum == null) {
        break missingId;
      }

      id = R.id.txtTo;
      TypefacedTextView txtTo = ViewBindings.findChildViewById(rootView, id);
      if (txtTo == null) {
        break missingId;
      }

      return new ActivityNewOrderBinding((ScrollView) rootView, btnNewMsg, btnNext, btnRoute,
          minutesToArrive, scrollView, textView6, txtFromAddress, txtOrderNum, txtTo);
    }
    // For example, if the layout lacks txtTo, every earlier check passes, id is R.id.txtTo, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
