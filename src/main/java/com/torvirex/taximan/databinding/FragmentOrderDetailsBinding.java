/*
 * Gives typed, final references to the views of the order details screen, whose root is a
 * ScrollView. Callers either inflate the fragment_order_details layout through one of the two
 * inflate methods or pass an already inflated root to bind. Both paths end in bind, which looks up
 * every child view by id and hands them all to the private constructor. Construction happens only
 * inside bind, after every lookup has succeeded, so each public field of a returned instance is
 * non-null. A layout lacking any of these ids fails when bind runs, not later on first use.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * One final reference per view with an id, assigned once, so a binding stays tied to the view tree
 * it was bound to and must be rebuilt for each new inflation.
 */
public final class FragmentOrderDetailsBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy; it is kept private and reached only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ExtendedFloatingActionButton btnEdit;

  @NonNull
  public final Button btnRemoveReceipt;

  @NonNull
  public final Button btnScanReceipt;

  @NonNull
  public final Button btnViewReceipt;

  @NonNull
  public final ConstraintLayout detailsContainer;

  @NonNull
  public final TextView lblDistance;

  @NonNull
  public final TextView lblEndAddress;

  @NonNull
  public final TextView lblOrderNumber;

  @NonNull
  public final TextView lblPrice;

  @NonNull
  public final TextView lblScan;

  @NonNull
  public final TextView lblStartAddress;

  @NonNull
  public final TextView lblTime;

  @NonNull
  public final EditText txtDistance;

  @NonNull
  public final EditText txtFromAddress;

  @NonNull
  public final EditText txtOrderNum;

  @NonNull
  public final EditText txtPrice;

  @NonNull
  public final EditText txtTime;

  @NonNull
  public final EditText txtToAddress;

  /**
   * Private, so bind is the only way to get an instance; it stores the arguments as given and
   * checks nothing itself, relying on bind having already rejected null views.
   */
  private FragmentOrderDetailsBinding(@NonNull ScrollView rootView,
      @NonNull ExtendedFloatingActionButton btnEdit, @NonNull Button btnRemoveReceipt,
      @NonNull Button btnScanReceipt, @NonNull Button btnViewReceipt,
      @NonNull ConstraintLayout detailsContainer, @NonNull TextView lblDistance,
      @NonNull TextView lblEndAddress, @NonNull TextView lblOrderNumber, @NonNull TextView lblPrice,
      @NonNull TextView lblScan, @NonNull TextView lblStartAddress, @NonNull TextView lblTime,
      @NonNull EditText txtDistance, @NonNull EditText txtFromAddress, @NonNull EditText txtOrderNum,
      @NonNull EditText txtPrice, @NonNull EditText txtTime, @NonNull EditText txtToAddress) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnRemoveReceipt = btnRemoveReceipt;
    this.btnScanReceipt = btnScanReceipt;
    this.btnViewReceipt = btnViewReceipt;
    this.detailsContainer = detailsContainer;
    this.lblDistance = lblDistance;
    this.lblEndAddress = lblEndAddress;
    this.lblOrderNumber = lblOrderNumber;
    this.lblPrice = lblPrice;
    this.lblScan = lblScan;
    this.lblStartAddress = lblStartAddress;
    this.lblTime = lblTime;
    this.txtDistance = txtDistance;
    this.txtFromAddress = txtFromAddress;
    this.txtOrderNum = txtOrderNum;
    this.txtPrice = txtPrice;
    this.txtTime = txtTime;
    this.txtToAddress = txtToAddress;
  }

  /**
   * Narrows the return type from View to ScrollView, so callers get the concrete root type without
   * a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, no layout params are built for the root and nothing is attached; the caller
   * decides where the returned root goes.
   */
  @NonNull
  public static FragmentOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent; attaching, if requested, is done by hand just below. Passing parent still lets the
    // inflater build layout params for the root from it.
    View root = inflater.inflate(R.layout.fragment_order_details, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish in bind, so the same id checks apply however the view was created.
    return bind(root);
  }

  @NonNull
  public static FragmentOrderDetailsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.btnEdit;
      // The found view is cast to the declared local type, so a view with this id but of another
      // class throws ClassCastException here instead of yielding null.
      ExtendedFloatingActionButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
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

      id = R.id.btnViewReceipt;
      Button btnViewReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnViewReceipt == null) {
        break missingId;
      }

      id = R.id.detailsContainer;
      ConstraintLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.lblDistance;
      TextView lblDistance = ViewBindings.findChildViewById(rootView, id);
      if (lblDistance == null) {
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

      id = R.id.lblPrice;
      TextView lblPrice = ViewBindings.findChildViewById(rootView, id);
      if (lblPrice == null) {
        break missingId;
      }

      id = R.id.lblScan;
      TextView lblScan = ViewBindings.findChildViewById(rootView, id);
      if (lblScan == null) {
        break missingId;
      }

      id = R.id.lblStartAddress;
      TextView lblStartAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblStartAddress == null) {
        break missingId;
      }

      id = R.id.lblTime;
      TextView lblTime = ViewBindings.findChildViewById(rootView, id);
      if (lblTime == null) {
        break missingId;
      }

      id = R.id.txtDistance;
      EditText txtDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtDistance == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      EditText txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtOrderNum;
      EditText txtOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderNum == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      EditText txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtTime;
      EditText txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.txtToAddress;
      EditText txtToAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtToAddress == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; any other root class throws
      // ClassCastException here, after every child lookup has passed.
      return new FragmentOrderDetailsBinding((ScrollView) rootView, btnEdit, btnRemoveReceipt,
          btnScanReceipt, btnViewReceipt, detailsContainer, lblDistance, lblEndAddress,
          lblOrderNumber, lblPrice, lblScan, lblStartAddress, lblTime, txtDistance, txtFromAddress,
          txtOrderNum, txtPrice, txtTime, txtToAddress);
    }
    // Reached only through a break, with id holding the first absent view in field order; for
    // example, if btnEdit is found and btnRemoveReceipt is not, the message names
    // btnRemoveReceipt. getResourceName turns the numeric id into its package-qualified resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here keeps a null from ever reaching a field declared NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
