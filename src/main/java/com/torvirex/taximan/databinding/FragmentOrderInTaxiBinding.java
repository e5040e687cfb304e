/*
 * Binds the views of the fragment_order_in_taxi layout to typed fields around a ConstraintLayout
 * root. Inflation goes through inflate into bind, which looks up each id beneath the root and
 * constructs the instance privately. Only three child views are required: the end-course button,
 * the new-message button and the nested constraintLayout. Every other lookup is accepted even when
 * it returns null. Code reading this binding must therefore null-check almost every field,
 * including the address and order-number labels that the in-request binding treats as required.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentOrderInTaxiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional; null when the root holds no view with this id.
   */
  @Nullable
  public final Barrier barrier5;

  @NonNull
  public final Button btnEndCourse;

  @NonNull
  public final Button btnNewMessage1;

  @Nullable
  public final Button btnPayments;

  /**
   * Typed ImageButton here, whereas the order details binding types btnRemoveReceipt as Button.
   * The cast in bind means a view with this id in this layout must be an ImageButton, and it may
   * also be null.
   */
  @Nullable
  public final ImageButton btnRemoveReceipt;

  @Nullable
  public final Button btnScanReceipt;

  @Nullable
  public final Button btnSetPrice;

  /**
   * Also an ImageButton and optional, so both the type rule and the null check noted for
   * btnRemoveReceipt apply.
   */
  @Nullable
  public final ImageButton btnViewReceipt;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final Guideline guideline5;

  @Nullable
  public final Guideline guideline6;

  @Nullable
  public final Guideline guideline7;

  /**
   * Optional container; any view found inside it through the other fields may still be null on its
   * own.
   */
  @Nullable
  public final ConstraintLayout imageAdditionalActionsContainer;

  @Nullable
  public final ImageView imgPaymentStatus;

  @Nullable
  public final TextView lblEndAddress;

  @Nullable
  public final TextView lblOrderNumber;

  @Nullable
  public final TextView lblReceipt;

  @Nullable
  public final TextView lblStartAddress;

  @Nullable
  public final TextView textView15;

  /**
   * Editable but optional; read or set its text only after a null check.
   */
  @Nullable
  public final EditText txtDistance;

  @Nullable
  public final TextView txtFromAddress;

  @Nullable
  public final TextView txtPaymentStatus;

  /**
   * Optional like txtDistance; the price input can be null.
   */
  @Nullable
  public final EditText txtPrice;

  @Nullable
  public final TextView txtToAddress;

  /**
   * Stores every argument as passed, so the nullable ones keep whatever null bind handed over.
   */
  private FragmentOrderInTaxiBinding(@NonNull ConstraintLayout rootView,
      @Nullable Barrier barrier5, @NonNull Button btnEndCourse, @NonNull Button btnNewMessage1,
      @Nullable Button btnPayments, @Nullable ImageButton btnRemoveReceipt,
      @Nullable Button btnScanReceipt, @Nullable Button btnSetPrice,
      @Nullable ImageButton btnViewReceipt, @NonNull ConstraintLayout constraintLayout,
      @Nullable Guideline guideline, @Nullable Guideline guideline5, @Nullable Guideline guideline6,
      @Nullable Guideline guideline7, @Nullable ConstraintLayout imageAdditionalActionsContainer,
      @Nullable ImageView imgPaymentStatus, @Nullable TextView lblEndAddress,
      @Nullable TextView lblOrderNumber, @Nullable TextView lblReceipt,
      @Nullable TextView lblStartAddress, @Nullable TextView textView15,
      @Nullable EditText txtDistance, @Nullable TextView txtFromAddress,
      @Nullable TextView txtPaymentStatus, @Nullable EditText txtPrice,
      @Nullable TextView txtToAddress) {
    this.rootView = rootView;
    this.barrier5 = barrier5;
    this.btnEndCourse = btnEndCourse;
    this.btnNewMessage1 = btnNewMessage1;
    this.btnPayments = btnPayments;
    this.btnRemoveReceipt = btnRemoveReceipt;
    this.btnScanReceipt = btnScanReceipt;
    this.btnSetPrice = btnSetPrice;
    this.btnViewReceipt = btnViewReceipt;
    this.constraintLayout = constraintLayout;
    this.guideline = guideline;
    this.guideline5 = guideline5;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.imageAdditionalActionsContainer = imageAdditionalActionsContainer;
    this.imgPaymentStatus = imgPaymentStatus;
    this.lblEndAddress = lblEndAddress;
    this.lblOrderNumber = lblOrderNumber;
    this.lblReceipt = lblReceipt;
    this.lblStartAddress = lblStartAddress;
    this.textView15 = textView15;
    this.txtDistance = txtDistance;
    this.txtFromAddress = txtFromAddress;
    this.txtPaymentStatus = txtPaymentStatus;
    this.txtPrice = txtPrice;
    this.txtToAddress = txtToAddress;
  }

  /**
   * Returns the root ConstraintLayout, which is not the nested constraintLayout field.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderInTaxiBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a parent and no attaching; the caller places the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderInTaxiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_order_in_taxi, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // All creation paths go through bind and its three required-view checks.
    return bind(root);
  }

  /**
   * Lookups run in field order; a break is possible only at the three required checks, so the
   * first absent required view is the one reported.
   */
  @NonNull
  public static FragmentOrderInTaxiBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id kept for the error below;
    // optional views may stay null.
    int id;
    missingId: {
      id = R.id.barrier5;
      // Optional lookup: no null check follows, so the layout may omit this view.
      Barrier barrier5 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnEndCourse;
      // First required lookup; its absence leaves id at this view and exits the block.
      Button btnEndCourse = ViewBindings.findChildViewById(rootView, id);
      if (btnEndCourse == null) {
        break missingId;
      }

      id = R.id.btnNewMessage1;
      Button btnNewMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMessage1 == null) {
        break missingId;
      }

      id = R.id.btnPayments;
      Button btnPayments = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnRemoveReceipt;
      // Assignment to ImageButton casts the found view, so a plain Button with this id would throw
      // ClassCastException instead of yielding null.
      ImageButton btnRemoveReceipt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnScanReceipt;
      Button btnScanReceipt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnSetPrice;
      Button btnSetPrice = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnViewReceipt;
      ImageButton btnViewReceipt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.constraintLayout;
      // Required nested layout, found beneath the root and distinct from getRoot's result.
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

      id = R.id.imageAdditionalActionsContainer;
      // From here to the last lookup every view is optional, so id changes but no break can
      // follow.
      ConstraintLayout imageAdditionalActionsContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imgPaymentStatus;
      ImageView imgPaymentStatus = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblEndAddress;
      TextView lblEndAddress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblOrderNumber;
      TextView lblOrderNumber = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblReceipt;
      TextView lblReceipt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblStartAddress;
      TextView lblStartAddress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtDistance;
      EditText txtDistance = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtPaymentStatus;
      TextView txtPaymentStatus = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtPrice;
      EditText txtPrice = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtToAddress;
      TextView txtToAddress = ViewBindings.findChildViewById(rootView, id);

      // The root must be a ConstraintLayout for this cast; any other root class throws
      // ClassCastException after the child lookups have passed.
      return new FragmentOrderInTaxiBinding((ConstraintLayout) rootView, barrier5, btnEndCourse,
          btnNewMessage1, btnPayments, btnRemoveReceipt, btnScanReceipt, btnSetPrice,
          btnViewReceipt, constraintLayout, guideline, guideline5, guideline6, guideline7,
          imageAdditionalActionsContainer, imgPaymentStatus, lblEndAddress, lblOrderNumber,
          lblReceipt, lblStartAddress, textView15, txtDistance, txtFromAddress, txtPaymentStatus,
          txtPrice, txtToAddress);
    }
    // Reached only through a break, so id always names one of the three required views;
    // getResourceName gives its package-qualified name.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absent view by name at bind time instead of leaving null in a NonNull field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
