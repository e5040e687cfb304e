/*
 * Binds the activity_at_address layout to typed references: three TypefacedButtons and three
 * TextViews inside a ScrollView root. inflate builds the tree and passes it to bind. bind looks up
 * each child by ID in a fixed order and stops at the first one that is absent, reporting it by
 * resource name. The scrollView field is the root itself, so the holder exposes the same
 * ScrollView through two paths.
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

public final class ActivityAtAddressBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnCancel;

  @NonNull
  public final TypefacedButton btnClientInTaxi;

  @NonNull
  public final TypefacedButton btnNewMsg;

  /**
   * Holds the same object as rootView, because bind assigns it by casting the root rather than
   * searching for a child.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtOrderNum;

  @NonNull
  public final TextView txtToAddress;

  private ActivityAtAddressBinding(@NonNull ScrollView rootView, @NonNull TypefacedButton btnCancel,
      @NonNull TypefacedButton btnClientInTaxi, @NonNull TypefacedButton btnNewMsg,
      @NonNull ScrollView scrollView, @NonNull TextView txtFromAddress,
      @NonNull TextView txtOrderNum, @NonNull TextView txtToAddress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClientInTaxi = btnClientInTaxi;
    this.btnNewMsg = btnNewMsg;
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
  public static ActivityAtAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAtAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root to the parent by hand only when attachToParent
    // is true. A null parent with true therefore throws at addView.
    View root = inflater.inflate(R.layout.activity_at_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAtAddressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break out of this block leaves it naming the view that
    // was missing. Views are checked in this order: btnCancel, btnClientInTaxi, btnNewMsg, then
    // the three texts.
    missingId: {
      id = R.id.btnCancel;
      TypefacedButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnClientInTaxi;
      TypefacedButton btnClientInTaxi = ViewBindings.findChildViewById(rootView, id);
      if (btnClientInTaxi == null) {
        break missingId;
      }

      id = R.id.btnNewMsg;
      TypefacedButton btnNewMsg = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMsg == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps the previous button's ID. That is harmless, because a
      // break can only follow a fresh assignment to id.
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

      return new ActivityAtAddressBinding((ScrollView) rootView, btnCancel, btnClientInTaxi,
          btnNewMsg, scrollView, txtFromAddress, txtOrderNum, txtToAddress);
    }
    // Builds the message from the resource name of the failing ID. For example, a missing
    // txtOrderNum is reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
