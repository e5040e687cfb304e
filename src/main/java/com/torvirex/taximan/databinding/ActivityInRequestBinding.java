/*
 * Wraps the activity_in_request layout. inflate builds the view tree from that layout, can add it
 * to a parent, and passes the root to bind. bind looks up each required child by id and stores it
 * in a public final field. If any child is missing, binding stops with a NullPointerException that
 * names that id. Otherwise callers reach the views through the fields and reach the ScrollView
 * root through getRoot.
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

public final class ActivityInRequestBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnArrived;

  @NonNull
  public final TypefacedButton btnCancel;

  @NonNull
  public final TypefacedButton btnNewMsg;

  @NonNull
  public final TypefacedButton btnRoute;

  @NonNull
  public final TextView minutesRemaining;

  @NonNull
  public final TextView minutesToArrive;

  /**
   * This is the same object as the root: bind fills it by casting rootView, not by a lookup, so
   * scrollView and getRoot() are identical.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtOrderNum;

  @NonNull
  public final TextView txtToAddress;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument marked NonNull was found.
   */
  private ActivityInRequestBinding(@NonNull ScrollView rootView,
      @NonNull TypefacedButton btnArrived, @NonNull TypefacedButton btnCancel,
      @NonNull TypefacedButton btnNewMsg, @NonNull TypefacedButton btnRoute,
      @NonNull TextView minutesRemaining, @NonNull TextView minutesToArrive,
      @NonNull ScrollView scrollView, @NonNull TextView txtFromAddress,
      @NonNull TextView txtOrderNum, @NonNull TextView txtToAddress) {
    this.rootView = rootView;
    this.btnArrived = btnArrived;
    this.btnCancel = btnCancel;
    this.btnNewMsg = btnNewMsg;
    this.btnRoute = btnRoute;
    this.minutesRemaining = minutesRemaining;
    this.minutesToArrive = minutesToArrive;
    this.scrollView = scrollView;
    this.txtFromAddress = txtFromAddress;
    this.txtOrderNum = txtOrderNum;
    this.txtToAddress = txtToAddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent gives the root no layout params from a parent and leaves it
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for the root
    // from that parent while leaving the attaching to the next step. Calling with attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_in_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnArrived;
      // findChildViewById searches the views below rootView, so the root's own id is never
      // matched. A null result means the layout has no view with this id.
      TypefacedButton btnArrived = ViewBindings.findChildViewById(rootView, id);
      if (btnArrived == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      TypefacedButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnNewMsg;
      TypefacedButton btnNewMsg = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMsg == null) {
        break missingId;
      }

      id = R.id.btnRoute;
      TypefacedButton btnRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnRoute == null) {
        break missingId;
      }

      id = R.id.minutes_remaining;
      TextView minutesRemaining = ViewBindings.findChildViewById(rootView, id);
      if (minutesRemaining == null) {
        break missingId;
      }

      id = R.id.minutes_to_arrive;
      TextView minutesToArrive = ViewBindings.findChildViewById(rootView, id);
      if (minutesToArrive == null) {
        break missingId;
      }

      // The root doubles as scrollView. This cast and the one in the return throw
      // ClassCastException if rootView is not a ScrollView.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtOrderNum;
      TextView txtOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderNum == null) {
        break missingId;
      }

      id = R.id.txtToAddress;
      TextView txtToAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtToAddress == null) {
        break missingId;
      }

      return new ActivityInRequestBinding((ScrollView) rootView, btnArrived, btnCancel, btnNewMsg,
          btnRoute, minutesRemaining, minutesToArrive, scrollView, txtFromAddress, txtOrderNum,
          txtToAddress);
    }
    // This line is reached only through a break, so id holds the first missing view. For example,
    // a layout without txtOrderNum leaves id equal to R.id.txtOrderNum, and the message ends with
    // the resource name that getResourceName returns for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
