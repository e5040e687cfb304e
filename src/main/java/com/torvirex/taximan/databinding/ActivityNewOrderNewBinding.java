/*
 * Binds the activity_new_order_new layout, whose LinearLayout root holds a map, route texts and a
 * button container. bind requires six children, btn_container, map, mapContainer, txtFromAddress,
 * txtRouteDetails and txtTo, and throws a NullPointerException naming the first missing one.
 * frameLayout and linearLayout2 are optional and stay null when absent. The bound views are
 * exposed as public final fields and the root through getRoot.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;
import com.google.android.gms.maps.MapView;

public final class ActivityNewOrderNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnContainer;

  /**
   * These fields are Nullable because bind does not require these views: each is null when the
   * layout has no view with its id, so callers must check before use.
   */
  @Nullable
  public final FrameLayout frameLayout;

  @Nullable
  public final LinearLayout linearLayout2;

  /**
   * The map is bound like any other view. It is required, so a layout without the map id cannot
   * produce a binding.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final LinearLayout mapContainer;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtRouteDetails;

  @NonNull
  public final TextView txtTo;

  private ActivityNewOrderNewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnContainer, @Nullable FrameLayout frameLayout,
      @Nullable LinearLayout linearLayout2, @NonNull MapView map, @NonNull LinearLayout mapContainer,
      @NonNull TextView txtFromAddress, @NonNull TextView txtRouteDetails,
      @NonNull TextView txtTo) {
    this.rootView = rootView;
    this.btnContainer = btnContainer;
    this.frameLayout = frameLayout;
    this.linearLayout2 = linearLayout2;
    this.map = map;
    this.mapContainer = mapContainer;
    this.txtFromAddress = txtFromAddress;
    this.txtRouteDetails = txtRouteDetails;
    this.txtTo = txtTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewOrderNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewOrderNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_order_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewOrderNewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The field name btnContainer maps to the layout id btn_container, so renaming either one
      // breaks the lookup.
      id = R.id.btn_container;
      FrameLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      // The optional lookups have no break. They overwrite id, but the map check sets id again
      // before it can break, so error messages stay accurate.
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      // mapContainer and map are looked up separately, both below the root, and each must be
      // present.
      LinearLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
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

      // The optional references are passed through as found, possibly null. A root that is not a
      // LinearLayout throws ClassCastException at this cast.
      return new ActivityNewOrderNewBinding((LinearLayout) rootView, btnContainer, frameLayout,
          linearLayout2, map, mapContainer, txtFromAddress, txtRouteDetails, txtTo);
    }
    // For example, if the map is absent, id is R.id.map here, not the R.id.linearLayout2 assigned
    // just before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
