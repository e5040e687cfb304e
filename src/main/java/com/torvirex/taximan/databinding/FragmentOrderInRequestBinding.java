/*
 * Binds the views of the fragment_order_in_request layout, rooted in a ConstraintLayout, to typed
 * fields. As in the order details binding, both inflate methods end in bind, which looks up each
 * child by id and builds the instance through the private constructor. Here some views are
 * optional: the barrier, the four guidelines and textView15 are looked up but never checked, so
 * their fields may be null. Every other field is guaranteed non-null, so callers need null checks
 * only on the fields marked Nullable.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentOrderInRequestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional: bind stores null here when the root has no view with this id, so code using it must
   * check first.
   */
  @Nullable
  public final Barrier barrier5;

  @NonNull
  public final Button btnArrived;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnNewMessage1;

  @NonNull
  public final Button btnRoute;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Optional like barrier5, as are the other three guidelines; bind never rejects their absence.
   */
  @Nullable
  public final Guideline guideline;

  @Nullable
  public final Guideline guideline5;

  @Nullable
  public final Guideline guideline6;

  @Nullable
  public final Guideline guideline7;

  @NonNull
  public final TextView lblEndAddress;

  @NonNull
  public final TextView lblOrderNumber;

  @NonNull
  public final TextView lblStartAddress;

  @NonNull
  public final TextView lblTimeRemaining;

  @NonNull
  public final TextView lblTimeSpecified;

  /**
   * Bound from the id minutes_remaining; fields take the camel-cased form of the id, so the layout
   * id and the field name differ in spelling.
   */
  @NonNull
  public final TextView minutesRemaining;

  @NonNull
  public final TextView minutesToArrive;

  /**
   * Optional; may be null even when every required view is present.
   */
  @Nullable
  public final TextView textView15;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtToAddress;

  /**
   * Accepts null for the Nullable parameters, because bind passes optional lookups straight
   * through without checking.
   */
  private FragmentOrderInRequestBinding(@NonNull ConstraintLayout rootView,
      @Nullable Barrier barrier5, @NonNull Button btnArrived, @NonNull Button btnCancel,
      @NonNull Button btnNewMessage1, @NonNull Button btnRoute,
      @NonNull ConstraintLayout constraintLayout, @Nullable Guideline guideline,
      @Nullable Guideline guideline5, @Nullable Guideline guideline6, @Nullable Guideline guideline7,
      @NonNull TextView lblEndAddress, @NonNull TextView lblOrderNumber,
      @NonNull TextView lblStartAddress, @NonNull TextView lblTimeRemaining,
      @NonNull TextView lblTimeSpecified, @NonNull TextView minutesRemaining,
      @NonNull TextView minutesToArrive, @Nullable TextView textView15,
      @NonNull TextView txtFromAddress, @NonNull TextView txtToAddress) {
    this.rootView = rootView;
    this.barrier5 = barrier5;
    this.btnArrived = btnArrived;
    this.btnCancel = btnCancel;
    this.btnNewMessage1 = btnNewMessage1;
    this.btnRoute = btnRoute;
    this.constraintLayout = constraintLayout;
    this.guideline = guideline;
    this.guideline5 = guideline5;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.lblEndAddress = lblEndAddress;
    this.lblOrderNumber = lblOrderNumber;
    this.lblStartAddress = lblStartAddress;
    this.lblTimeRemaining = lblTimeRemaining;
    this.lblTimeSpecified = lblTimeSpecified;
    this.minutesRemaining = minutesRemaining;
    this.minutesToArrive = minutesToArrive;
    this.textView15 = textView15;
    this.txtFromAddress = txtFromAddress;
    this.txtToAddress = txtToAddress;
  }

  /**
   * Returns the ConstraintLayout root; the constraintLayout field is a different, nested view
   * found by id beneath it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderInRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, nothing is attached and no parent layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderInRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself; parent only
    // supplies layout params, and attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_order_in_request, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // Funnels into bind, so inflated and pre-inflated roots pass the same checks.
    return bind(root);
  }

  /**
   * Required views are checked in field order, so the first absent one is the one reported.
   */
  @NonNull
  public static FragmentOrderInRequestBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id kept for the error below;
    // optional views may stay null.
    int id;
    missingId: {
      // Optional lookups are followed by no null check. id is still reassigned, but every break
      // comes right after a required id is set, so the message never names an optional view; if
      // guideline7 and lblEndAddress are both absent, id has moved on to lblEndAddress before the
      // break.
      id = R.id.barrier5;
      Barrier barrier5 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnArrived;
      Button btnArrived = ViewBindings.findChildViewById(rootView, id);
      if (btnArrived == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnNewMessage1;
      Button btnNewMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMessage1 == null) {
        break missingId;
      }

      id = R.id.btnRoute;
      Button btnRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnRoute == null) {
        break missingId;
      }

      // Found by id beneath the root, so this nested ConstraintLayout is distinct from the root
      // returned by getRoot.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline6;
      Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblEndAddress;
      TextView lblEndAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblEndAddress == null) {
        break missingId;
      }

      id = R.id.lblOrderNumber;
      TextView lblOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblOrderNumber == null) {
        break missingId;
      }

      id = R.id.lblStartAddress;
      TextView lblStartAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblStartAddress == null) {
        break missingId;
      }

      id = R.id.lblTimeRemaining;
      TextView lblTimeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (lblTimeRemaining == null) {
        break missingId;
      }

      id = R.id.lblTimeSpecified;
      TextView lblTimeSpecified = ViewBindings.findChildViewById(rootView, id);
      if (lblTimeSpecified == null) {
        break missingId;
      }

      // The layout id uses underscores, while the local and field use the camel-cased name
      // minutesRemaining.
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

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtToAddress;
      TextView txtToAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtToAddress == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; another root class throws
      // ClassCastException here even though every child was found.
      return new FragmentOrderInRequestBinding((ConstraintLayout) rootView, barrier5, btnArrived,
          btnCancel, btnNewMessage1, btnRoute, constraintLayout, guideline, guideline5, guideline6,
          guideline7, lblEndAddress, lblOrderNumber, lblStartAddress, lblTimeRemaining,
          lblTimeSpecified, minutesRemaining, minutesToArrive, textView15, txtFromAddress,
          txtToAddress);
    }
    // Reached only by a break; getResourceName gives the package-qualified name of the last
    // required id tried.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces an absent required view at bind time rather than as a null in a NonNull field
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
