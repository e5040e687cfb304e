/*
 * Binds the in-course layout: a ScrollView root holding the order number, the from and to
 * addresses, editable distance and price fields, a collapsible details container and the receipt
 * and navigation buttons. inflate inflates the layout and hands the root to bind. bind looks up
 * fifteen views in a fixed order, treats every one as required and builds the immutable instance
 * through the private constructor. Because no field is nullable, a returned binding guarantees
 * that every view exists, and a layout missing any of them fails at bind time with the resource
 * name of the first absent id.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;

public final class ActivityInCourseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnEndCourse;

  @NonNull
  public final TypefacedButton btnNewMsg;

  @NonNull
  public final TypefacedButton btnRemoveReceipt;

  @NonNull
  public final TypefacedButton btnRouteToAddress;

  @NonNull
  public final TypefacedButton btnScanReceipt;

  /**
   * This is declared as a plain Button rather than TypefacedButton like its siblings, so the view
   * with this id need only be a Button.
   */
  @NonNull
  public final Button btnToggleDetails;

  @NonNull
  public final TypefacedButton btnViewReceipt;

  /**
   * detailsContainer holds the collapsible part of the screen and is distinct from
   * imageAdditionalActionsContainer, which is looked up separately.
   */
  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final LinearLayout imageAdditionalActionsContainer;

  /**
   * This is the same object as rootView, reached by casting in bind rather than by a lookup.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * txtDistance and txtPrice are EditText, so their content is user-editable, while the address
   * and order-number fields are read-only TextView.
   */
  @NonNull
  public final EditText txtDistance;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtOrderNum;

  @NonNull
  public final EditText txtPrice;

  @NonNull
  public final TextView txtToAddress;

  private ActivityInCourseBinding(@NonNull ScrollView rootView,
      @NonNull TypefacedButton btnEndCourse, @NonNull TypefacedButton btnNewMsg,
      @NonNull TypefacedButton btnRemoveReceipt, @NonNull TypefacedButton btnRouteToAddress,
      @NonNull TypefacedButton btnScanReceipt, @NonNull Button btnToggleDetails,
      @NonNull TypefacedButton btnViewReceipt, @NonNull LinearLayout detailsContainer,
      @NonNull LinearLayout imageAdditionalActionsContainer, @NonNull ScrollView scrollView,
      @NonNull EditText txtDistance, @NonNull TextView txtFromAddress,
      @NonNull TextView txtOrderNum, @NonNull EditText txtPrice, @NonNull TextView txtToAddress) {
    this.rootView = rootView;
    this.btnEndCourse = btnEndCourse;
    this.btnNewMsg = btnNewMsg;
    this.btnRemoveReceipt = btnRemoveReceipt;
    this.btnRouteToAddress = btnRouteToAddress;
    this.btnScanReceipt = btnScanReceipt;
    this.btnToggleDetails = btnToggleDetails;
    this.btnViewReceipt = btnViewReceipt;
    this.detailsContainer = detailsContainer;
    this.imageAdditionalActionsContainer = imageAdditionalActionsContainer;
    this.scrollView = scrollView;
    this.txtDistance = txtDistance;
    this.txtFromAddress = txtFromAddress;
    this.txtOrderNum = txtOrderNum;
    this.txtPrice = txtPrice;
    this.txtToAddress = txtToAddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInCourseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attach set to false and then added to parent manually when
   * attachToParent is true. In that case parent must not be null, or addView fails.
   */
  @NonNull
  public static ActivityInCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_in_course, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in field order, and each null result breaks out of the labeled block. For
   * example, if btnViewReceipt and txtPrice are both absent, the exception names btnViewReceipt,
   * because it is checked first.
   */
  @NonNull
  public static ActivityInCourseBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.btnEndCourse;
      TypefacedButton btnEndCourse = ViewBindings.findChildViewById(rootView, id);
      if (btnEndCourse == null) {
        break missingId;
      }

      id = R.id.btnNewMsg;
      TypefacedButton btnNewMsg = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMsg == null) {
        break missingId;
      }

      id = R.id.btnRemoveReceipt;
      TypefacedButton btnRemoveReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveReceipt == null) {
        break missingId;
      }

      id = R.id.btnRouteToAddress;
      TypefacedButton btnRouteToAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnRouteToAddress == null) {
        break missingId;
      }

      id = R.id.btnScanReceipt;
      TypefacedButton btnScanReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnScanReceipt == null) {
        break missingId;
      }

      id = R.id.btnToggleDetails;
      // A view with this id that is not a Button causes a ClassCastException at this assignment
      // rather than a null result.
      Button btnToggleDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDetails == null) {
        break missingId;
      }

      id = R.id.btnViewReceipt;
      TypefacedButton btnViewReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnViewReceipt == null) {
        break missingId;
      }

      id = R.id.detailsContainer;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.imageAdditionalActionsContainer;
      LinearLayout imageAdditionalActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageAdditionalActionsContainer == null) {
        break missingId;
      }

      // The root cast sits between the container lookups and txtDistance, so a root that is not a
      // ScrollView fails before txtDistance and later views are checked.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txtDistance;
      // The variable is typed EditText, so a plain TextView carrying this id would fail the cast
      // here.
      EditText txtDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtDistance == null) {
        break missingId;
      }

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

      // The root is passed twice, once as rootView and once as scrollView, so getRoot() and
      // scrollView return the same view.
      return new ActivityInCourseBinding((ScrollView) rootView, btnEndCourse, btnNewMsg,
          btnRemoveReceipt, btnRouteToAddress, btnScanReceipt, btnToggleDetails, btnViewReceipt,
          detailsContainer, imageAdditionalActionsContainer, scrollView, txtDistance,
          txtFromAddress, txtOrderNum, txtPrice, txtToAddress);
    }
    // The id still holds the value of the last lookup attempted, which is the one that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
