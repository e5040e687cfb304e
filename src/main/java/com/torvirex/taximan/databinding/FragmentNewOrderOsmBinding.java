/*
 * Binds the views of fragment_new_order_osm under a ConstraintLayout root: an osmdroid MapView, a
 * ProgressBar, a FrameLayout button container and three TextViews for the from address, the
 * destination and route details. inflate builds the layout and delegates to bind. bind finds all
 * six children or throws, then passes them to the private constructor, so every field is final and
 * non-null afterwards.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import org.osmdroid.views.MapView;

public final class FragmentNewOrderOsmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the resource id R.id.btn_container; the field name is the camel-case form of that
   * id.
   */
  @NonNull
  public final FrameLayout btnContainer;

  /**
   * findChildViewById is generic, so if the layout declares a different view type under this id,
   * the assignment in bind fails with ClassCastException instead of returning null.
   */
  @NonNull
  public final MapView orderInitialMap;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtRouteDetails;

  @NonNull
  public final TextView txtTo;

  /**
   * Private; bind is the only caller and supplies every view already null-checked.
   */
  private FragmentNewOrderOsmBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnContainer, @NonNull MapView orderInitialMap,
      @NonNull ProgressBar progressBar, @NonNull TextView txtFromAddress,
      @NonNull TextView txtRouteDetails, @NonNull TextView txtTo) {
    this.rootView = rootView;
    this.btnContainer = btnContainer;
    this.orderInitialMap = orderInitialMap;
    this.progressBar = progressBar;
    this.txtFromAddress = txtFromAddress;
    this.txtRouteDetails = txtRouteDetails;
    this.txtTo = txtTo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewOrderOsmBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewOrderOsmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the explicit addView below does that and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_new_order_osm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewOrderOsmBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order with id updated first, so a break leaves id on the first missing
    // view. For example, a layout without progressBar stops before txtFromAddress and reports
    // progressBar.
    missingId: {
      id = R.id.btn_container;
      FrameLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.orderInitialMap;
      MapView orderInitialMap = ViewBindings.findChildViewById(rootView, id);
      if (orderInitialMap == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtRouteDetails;
      TextView txtRouteDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtRouteDetails == null) {
        break missingId;
      }

      id = R.id.txtTo;
      TextView txtTo = ViewBindings.findChildViewById(rootView, id);
      if (txtTo == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new FragmentNewOrderOsmBinding((ConstraintLayout) rootView, btnContainer,
          orderInitialMap, progressBar, txtFromAddress, txtRouteDetails, txtTo);
    }
    // Only reached by a break; the resource name of the failing id becomes part of the
    // NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
