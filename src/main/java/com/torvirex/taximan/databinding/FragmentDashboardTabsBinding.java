/*
 * Gives typed access to the views of the fragment_dashboard_tabs layout: the tab strip, the
 * ViewPager2 with its outer view, and the container and text for the not-connected message. The
 * inflate overloads create the tree and pass its root to bind. bind finds each of the five
 * children by id and fails with a NullPointerException naming the first one absent. Every field is
 * required and final, so a constructed instance never holds a null view.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torvirex.taximan.R;
import com.google.android.material.tabs.TabLayout;

import ext.TypefacedTextView;

public final class FragmentDashboardTabsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout containerMsgNotConnected;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TypefacedTextView txtMsgNotConnected;

  @NonNull
  public final ViewPager2 viewPager2;

  @NonNull
  public final View viewPager2Outer;

  private FragmentDashboardTabsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout containerMsgNotConnected, @NonNull TabLayout tabLayout,
      @NonNull TypefacedTextView txtMsgNotConnected, @NonNull ViewPager2 viewPager2,
      @NonNull View viewPager2Outer) {
    this.rootView = rootView;
    this.containerMsgNotConnected = containerMsgNotConnected;
    this.tabLayout = tabLayout;
    this.txtMsgNotConnected = txtMsgNotConnected;
    this.viewPager2 = viewPager2;
    this.viewPager2Outer = viewPager2Outer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root bind received, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentDashboardTabsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, which bind requires,
    // while the parent only supplies layout params. Attaching is then done by hand when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dashboard_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardTabsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.containerMsgNotConnected;
      LinearLayout containerMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (containerMsgNotConnected == null) {
        break missingId;
      }

      // The layout id is tab_layout while the field is tabLayout; code that looks the view up by
      // id must use R.id.tab_layout.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.txtMsgNotConnected;
      TypefacedTextView txtMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (txtMsgNotConnected == null) {
        break missingId;
      }

      id = R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      id = R.id.viewPager2Outer;
      View viewPager2Outer = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2Outer == null) {
        break missingId;
      }

      // The checks run in field order, so when several views are absent the error reports only the
      // first.
      return new FragmentDashboardTabsBinding((ConstraintLayout) rootView,
          containerMsgNotConnected, tabLayout, txtMsgNotConnected, viewPager2, viewPager2Outer);
    }
    // id still holds the id of the lookup that failed, since each assignment comes before its
    // check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
