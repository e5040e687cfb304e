/*
 * Binds the activity_dashboard layout, whose root is a DrawerLayout, to typed references for the
 * drawer list, main content, pager, not-connected message, vehicle ID, user photo and username.
 * Either inflate method builds the tree and hands it to bind. bind finds the children in a fixed
 * order and stops at the first missing one, throwing with its resource name. The drawerLayout
 * field is the root itself, so it and getRoot return the same object.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class ActivityDashboardBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout containerMsgNotConnected;

  /**
   * Same object as rootView, because it is obtained by casting the root rather than by an ID
   * lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Bound from the layout ID left_drawer. Field names are derived from IDs by dropping underscores
   * and camel-casing, so renaming an ID in the layout renames this field.
   */
  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TypefacedTextView txtMsgNotConnected;

  @NonNull
  public final TypefacedTextView txtVehicleId;

  @NonNull
  public final ImageView userPhoto;

  @NonNull
  public final TypefacedTextView username;

  private ActivityDashboardBinding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout containerMsgNotConnected, @NonNull DrawerLayout drawerLayout,
      @NonNull ListView leftDrawer, @NonNull LinearLayout mainContent, @NonNull ViewPager pager,
      @NonNull TypefacedTextView txtMsgNotConnected, @NonNull TypefacedTextView txtVehicleId,
      @NonNull ImageView userPhoto, @NonNull TypefacedTextView username) {
    this.rootView = rootView;
    this.containerMsgNotConnected = containerMsgNotConnected;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.mainContent = mainContent;
    this.pager = pager;
    this.txtMsgNotConnected = txtMsgNotConnected;
    this.txtVehicleId = txtVehicleId;
    this.userPhoto = userPhoto;
    this.username = username;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root to the parent only when attachToParent is true. A null
    // parent with true fails at addView.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it naming the first
    // missing view. The check order is containerMsgNotConnected, left_drawer, mainContent, pager,
    // then the two texts, user_photo and username.
    missingId: {
      id = R.id.containerMsgNotConnected;
      LinearLayout containerMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (containerMsgNotConnected == null) {
        break missingId;
      }

      // The root is cast instead of searched for, so id is not updated here. A non-DrawerLayout
      // root fails with ClassCastException rather than the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.txtMsgNotConnected;
      TypefacedTextView txtMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (txtMsgNotConnected == null) {
        break missingId;
      }

      id = R.id.txtVehicleId;
      TypefacedTextView txtVehicleId = ViewBindings.findChildViewById(rootView, id);
      if (txtVehicleId == null) {
        break missingId;
      }

      id = R.id.user_photo;
      // findChildViewById infers its return type from the assignment, so a view with this ID that
      // is not an ImageView fails with ClassCastException here, not with a null result.
      ImageView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      id = R.id.username;
      TypefacedTextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new ActivityDashboardBinding((DrawerLayout) rootView, containerMsgNotConnected,
          drawerLayout, leftDrawer, mainContent, pager, txtMsgNotConnected, txtVehicleId,
          userPhoto, username);
    }
    // Turns the failing ID into its resource name so the thrown message names the view, for
    // example the full name of R.id.user_photo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
