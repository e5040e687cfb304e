/*
 * Binds the activity_list_of_orders layout. inflate creates it and bind requires the lstOrders
 * list below the root. The root is exposed twice, through getRoot and through scrollView2, and
 * both refer to one ScrollView.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityListOfOrdersBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView lstOrders;

  /**
   * This is not a separate child. bind assigns the cast root, so scrollView2 == getRoot().
   */
  @NonNull
  public final ScrollView scrollView2;

  private ActivityListOfOrdersBinding(@NonNull ScrollView rootView,
      @NonNull ListView lstOrders, @NonNull ScrollView scrollView2) {
    this.rootView = rootView;
    this.lstOrders = lstOrders;
    this.scrollView2 = scrollView2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListOfOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListOfOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_of_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListOfOrdersBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.lstOrders;
      ListView lstOrders = ViewBindings.findChildViewById(rootView, id);
      if (lstOrders == null) {
        break missingId;
      }

      // No lookup is done for scrollView2, so its absence can never trigger the exception. A
      // non-ScrollView root fails here with ClassCastException.
      ScrollView scrollView2 = (ScrollView) rootView;

      return new ActivityListOfOrdersBinding((ScrollView) rootView, lstOrders, scrollView2);
    }
    // Only lstOrders can be missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
