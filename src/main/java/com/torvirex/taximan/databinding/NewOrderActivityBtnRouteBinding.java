/*
 * Gives typed access to the new_order_activity_btn_route layout: a LinearLayout root holding one
 * Button. Both inflate overloads inflate the layout detached, optionally attach it, and call bind.
 * bind looks up the button by ID and throws if it is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class NewOrderActivityBtnRouteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRoute;

  private NewOrderActivityBtnRouteBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnRoute) {
    this.rootView = rootView;
    this.btnRoute = btnRoute;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewOrderActivityBtnRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewOrderActivityBtnRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view as the layout root. Otherwise the parent would
    // come back and be cast to LinearLayout in bind.
    View root = inflater.inflate(R.layout.new_order_activity_btn_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewOrderActivityBtnRouteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout ID btn_route maps to the field btnRoute. It is the only required view, so it is
      // the only ID the error path can report.
      id = R.id.btn_route;
      Button btnRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnRoute == null) {
        break missingId;
      }

      return new NewOrderActivityBtnRouteBinding((LinearLayout) rootView, btnRoute);
    }
    // Reached only when btn_route is not found. Its full resource name is put into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
