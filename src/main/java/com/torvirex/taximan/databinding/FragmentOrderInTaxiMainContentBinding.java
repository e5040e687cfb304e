/*
 * Wraps the inflated order-in-taxi main-content layout and holds typed references to its twenty
 * public view fields, so callers look each view up only once. Both inflate overloads end in bind,
 * and callers can also pass an existing tree to bind directly. bind looks up each required child
 * by id in a fixed order, stops at the first one absent and throws, and otherwise builds the
 * instance through the private constructor. All references are final, so a binding stays tied to
 * the one tree it was built from.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentOrderInTaxiMainContentBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot; bind stores the same
   * object here and in mainContent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNewPayment;

  @NonNull
  public final Button btnNewPayment2;

  @NonNull
  public final Button btnRemoveReceipt;

  @NonNull
  public final Button btnScanReceipt;

  @NonNull
  public final Button btnSetPrice;

  @NonNull
  public final Button btnViewReceipt;

  @NonNull
  public final ConstraintLayout imageAdditionalActionsContainer;

  @NonNull
  public final ImageView imgPaymentStatus;

  @NonNull
  public final TextView lblEndAddress;

  @NonNull
  public final TextView lblOrderNumber;

  @NonNull
  public final TextView lblReceipt;

  @NonNull
  public final TextView lblStartAddress;

  /**
   * Holds the root view itself, not a child, so it is never looked up and can never be the missing
   * view; it is the same object getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final RecyclerView rvPayments;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final EditText txtDistance;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtPaymentStatus;

  @NonNull
  public final EditText txtPrice;

  @NonNull
  public final TextView txtToAddress;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here. Many
   * parameters share a type, so a swapped argument in bind would still compile; the order must
   * match the call there.
   */
  private FragmentOrderInTaxiMainContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNewPayment, @NonNull Button btnNewPayment2,
      @NonNull Button btnRemoveReceipt, @NonNull Button btnScanReceipt, @NonNull Button btnSetPrice,
      @NonNull Button btnViewReceipt, @NonNull ConstraintLayout imageAdditionalActionsContainer,
      @NonNull ImageView imgPaymentStatus, @NonNull TextView lblEndAddress,
      @NonNull TextView lblOrderNumber, @NonNull TextView lblReceipt,
      @NonNull TextView lblStartAddress, @NonNull ConstraintLayout mainContent,
      @NonNull RecyclerView rvPayments, @NonNull TextView textView15, @NonNull EditText txtDistance,
      @NonNull TextView txtFromAddress, @NonNull TextView txtPaymentStatus,
      @NonNull EditText txtPrice, @NonNull TextView txtToAddress) {
    this.rootView = rootView;
    this.btnNewPayment = btnNewPayment;
    this.btnNewPayment2 = btnNewPayment2;
    this.btnRemoveReceipt = btnRemoveReceipt;
    this.btnScanReceipt = btnScanReceipt;
    this.btnSetPrice = btnSetPrice;
    this.btnViewReceipt = btnViewReceipt;
    this.imageAdditionalActionsContainer = imageAdditionalActionsContainer;
    this.imgPaymentStatus = imgPaymentStatus;
    this.lblEndAddress = lblEndAddress;
    this.lblOrderNumber = lblOrderNumber;
    this.lblReceipt = lblReceipt;
    this.lblStartAddress = lblStartAddress;
    this.mainContent = mainContent;
    this.rvPayments = rvPayments;
    this.textView15 = textView15;
    this.txtDistance = txtDistance;
    this.txtFromAddress = txtFromAddress;
    this.txtPaymentStatus = txtPaymentStatus;
    this.txtPrice = txtPrice;
    this.txtToAddress = txtToAddress;
  }

  /**
   * Returns the same ConstraintLayout instance that bind received, typed as ConstraintLayout
   * rather than View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no parent to build layout params
   * from; the caller must add the returned root to a hierarchy itself.
   */
  @NonNull
  public static FragmentOrderInTaxiMainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater with attach set to false, so it only supplies layout
   * params for the root; attaching, when asked for, is done by addView afterwards. If
   * attachToParent is true, parent must not be null, or addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentOrderInTaxiMainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_order_in_taxi_main_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs whether or not the root was attached, so a missing child fails the same way in
    // both cases.
    return bind(root);
  }

  /**
   * Stores each id in id before its lookup, so a null result leaves the block with the id of that
   * view. For example, if every view down to rvPayments is found but txtDistance is absent, id
   * holds R.id.txtDistance and the error names that view; the three lookups after it never run.
   */
  @NonNull
  public static FragmentOrderInTaxiMainContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnNewPayment;
      Button btnNewPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnNewPayment == null) {
        break missingId;
      }

      id = R.id.btnNewPayment2;
      Button btnNewPayment2 = ViewBindings.findChildViewById(rootView, id);
      if (btnNewPayment2 == null) {
        break missingId;
      }

      id = R.id.btnRemoveReceipt;
      Button btnRemoveReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveReceipt == null) {
        break missingId;
      }

      id = R.id.btnScanReceipt;
      Button btnScanReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnScanReceipt == null) {
        break missingId;
      }

      id = R.id.btnSetPrice;
      Button btnSetPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnSetPrice == null) {
        break missingId;
      }

      id = R.id.btnViewReceipt;
      Button btnViewReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnViewReceipt == null) {
        break missingId;
      }

      id = R.id.imageAdditionalActionsContainer;
      ConstraintLayout imageAdditionalActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageAdditionalActionsContainer == null) {
        break missingId;
      }

      id = R.id.imgPaymentStatus;
      ImageView imgPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgPaymentStatus == null) {
        break missingId;
      }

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

      id = R.id.lblReceipt;
      TextView lblReceipt = ViewBindings.findChildViewById(rootView, id);
      if (lblReceipt == null) {
        break missingId;
      }

      id = R.id.lblStartAddress;
      TextView lblStartAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblStartAddress == null) {
        break missingId;
      }

      // This cast runs after the first twelve lookups. A missing view among those twelve is
      // reported first, and a root that is not a ConstraintLayout raises ClassCastException here
      // only when all twelve exist.
      ConstraintLayout mainContent = (ConstraintLayout) rootView;

      id = R.id.rvPayments;
      RecyclerView rvPayments = ViewBindings.findChildViewById(rootView, id);
      if (rvPayments == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.txtDistance;
      EditText txtDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtDistance == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtPaymentStatus;
      TextView txtPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtPaymentStatus == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      EditText txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtToAddress;
      TextView txtToAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtToAddress == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found their views; rootView and mainContent receive
      // the same object.
      return new FragmentOrderInTaxiMainContentBinding((ConstraintLayout) rootView, btnNewPayment,
          btnNewPayment2, btnRemoveReceipt, btnScanReceipt, btnSetPrice, btnViewReceipt,
          imageAdditionalActionsContainer, imgPaymentStatus, lblEndAddress, lblOrderNumber,
          lblReceipt, lblStartAddress, mainContent, rvPayments, textView15, txtDistance,
          txtFromAddress, txtPaymentStatus, txtPrice, txtToAddress);
    }
    // Turns the numeric id into its full resource name, such as <package>:id/txtPrice, so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned; the absent view ends construction with this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
