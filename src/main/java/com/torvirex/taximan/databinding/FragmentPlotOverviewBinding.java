/*
 * Gives typed access to the fragment_plot_overview layout's ConstraintLayout root and its two
 * RecyclerViews. The inflate overloads inflate the layout without attaching it, optionally add it
 * to a parent, and then hand it to bind. bind resolves the two lists by ID and throws on the first
 * one it cannot find.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentPlotOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerPlotOrderList;

  @NonNull
  public final RecyclerView recyclerViewPlot;

  @NonNull
  public final RecyclerView rvMyPlotOrders;

  private FragmentPlotOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerPlotOrderList,
      @NonNull RecyclerView recyclerViewPlot, @NonNull RecyclerView rvMyPlotOrders) {
    this.rootView = rootView;
    this.containerPlotOrderList = containerPlotOrderList;
    this.recyclerViewPlot = recyclerViewPlot;
    this.rvMyPlotOrders = rvMyPlotOrders;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlotOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlotOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the inflated root and not the parent. The
    // explicit addView then does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_plot_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlotOverviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This field is not a lookup: it is the root itself cast to ConstraintLayout, so
      // containerPlotOrderList and getRoot() return the same object. A root of any other type
      // fails here with a ClassCastException before any child is searched.
      ConstraintLayout containerPlotOrderList = (ConstraintLayout) rootView;

      id = R.id.recyclerViewPlot;
      RecyclerView recyclerViewPlot = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPlot == null) {
        break missingId;
      }

      id = R.id.rvMyPlotOrders;
      RecyclerView rvMyPlotOrders = ViewBindings.findChildViewById(rootView, id);
      if (rvMyPlotOrders == null) {
        break missingId;
      }

      return new FragmentPlotOverviewBinding((ConstraintLayout) rootView, containerPlotOrderList,
          recyclerViewPlot, rvMyPlotOrders);
    }
    // id is the first RecyclerView ID that was not found. For example, with only rvMyPlotOrders
    // missing, the first check passes and the message names rvMyPlotOrders.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
