/*
 * Wraps a layout whose CoordinatorLayout root contains a ConstraintLayout used as a fragment
 * container. The root is exposed twice, through getRoot and as mainContainer. bind only needs to
 * find the inner container by ID.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityPlotOverviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentContainer;

  /**
   * Refers to the same object as rootView. The root carries this name, so it is taken from
   * rootView rather than searched for among its children.
   */
  @NonNull
  public final CoordinatorLayout mainContainer;

  private ActivityPlotOverviewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout fragmentContainer, @NonNull CoordinatorLayout mainContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlotOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlotOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the CoordinatorLayout itself. Attaching
    // happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_plot_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlotOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Only fragmentContainer is looked up, so a missing-ID failure always names
    // R.id.fragmentContainer.
    missingId: {
      id = R.id.fragmentContainer;
      ConstraintLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast is unchecked, so a root of any other class throws ClassCastException here rather
      // than the missing-ID error.
      CoordinatorLayout mainContainer = (CoordinatorLayout) rootView;

      return new ActivityPlotOverviewBinding((CoordinatorLayout) rootView, fragmentContainer,
          mainContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
