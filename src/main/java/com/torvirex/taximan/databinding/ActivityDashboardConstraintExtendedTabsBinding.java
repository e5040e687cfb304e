/*
 * Binds the tabs variant of the dashboard layout: a DrawerLayout root with a left list, a main
 * FrameLayout and a right drawer typed only as View. inflate builds the view tree and hands the
 * root to bind. bind casts the root and then requires each of the three children, throwing if one
 * is missing. Every field is non-null once an instance exists, because the private constructor is
 * reached only after all checks pass.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityDashboardConstraintExtendedTabsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public final FrameLayout mainContent;

  /**
   * The right drawer is declared as plain View, so callers needing a specific widget type must
   * cast it themselves.
   */
  @NonNull
  public final View rightDrawer;

  private ActivityDashboardConstraintExtendedTabsBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull ListView leftDrawer,
      @NonNull FrameLayout mainContent, @NonNull View rightDrawer) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.mainContent = mainContent;
    this.rightDrawer = rightDrawer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardConstraintExtendedTabsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Here parent only lends layout parameters to the root. Passing attachToParent as true adds the
   * root afterwards and then requires parent to be non-null.
   */
  @NonNull
  public static ActivityDashboardConstraintExtendedTabsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dashboard_constraint_extended_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardConstraintExtendedTabsBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with id set to that view's id.
    int id;
    missingId: {
      // The root doubles as drawerLayout, and it is cast first, so a root of another type fails
      // with ClassCastException before any id is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.mainContent;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.right_drawer;
      // Because the type is View, any kind of view carrying this id passes the check.
      View rightDrawer = ViewBindings.findChildViewById(rootView, id);
      if (rightDrawer == null) {
        break missingId;
      }

      return new ActivityDashboardConstraintExtendedTabsBinding((DrawerLayout) rootView, drawerLayout,
          leftDrawer, mainContent, rightDrawer);
    }
    // The id still holds the value of the lookup that failed, and it is turned into a resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
