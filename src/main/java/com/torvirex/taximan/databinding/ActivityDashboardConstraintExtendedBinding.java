/*
 * Binds the views of the dashboard layout to typed fields, so callers reach them without doing
 * their own lookups. Either inflate overload inflates the layout and hands its root to bind. bind
 * looks up each id under that root, checks the required views and builds the immutable instance
 * through the private constructor. The root must be a DrawerLayout, and it serves as both
 * getRoot() and the drawerLayout field. Four fields are nullable and bind never checks them, so
 * they arrive as null when the inflated layout lacks them, and callers must test them before use.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class ActivityDashboardConstraintExtendedBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * bind does not null-check this one, so it is null whenever the inflated layout has no view with
   * this id.
   */
  @Nullable
  public final ToggleButton button2;

  @NonNull
  public final LinearLayout containerMsgNotConnected;

  /**
   * This is the same object as rootView, because bind casts the root instead of searching for a
   * child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * This field is unchecked in the same way as button2 and can be null.
   */
  @Nullable
  public final ImageView imageView2;

  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final ListView rightDrawer;

  @NonNull
  public final TypefacedTextView txtMsgNotConnected;

  /**
   * txtVehicleId and username are both unchecked, so code that sets their text must handle null.
   */
  @Nullable
  public final TypefacedTextView txtVehicleId;

  @Nullable
  public final TypefacedTextView username;

  private ActivityDashboardConstraintExtendedBinding(@NonNull DrawerLayout rootView,
      @Nullable ToggleButton button2, @NonNull LinearLayout containerMsgNotConnected,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout fragmentContainer,
      @Nullable ImageView imageView2, @NonNull ListView leftDrawer,
      @NonNull ConstraintLayout mainContent, @NonNull ListView rightDrawer,
      @NonNull TypefacedTextView txtMsgNotConnected, @Nullable TypefacedTextView txtVehicleId,
      @Nullable TypefacedTextView username) {
    this.rootView = rootView;
    this.button2 = button2;
    this.containerMsgNotConnected = containerMsgNotConnected;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.imageView2 = imageView2;
    this.leftDrawer = leftDrawer;
    this.mainContent = mainContent;
    this.rightDrawer = rightDrawer;
    this.txtMsgNotConnected = txtMsgNotConnected;
    this.txtVehicleId = txtVehicleId;
    this.username = username;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * This is a shortcut for a root that is not attached and has no parent layout parameters.
   */
  @NonNull
  public static ActivityDashboardConstraintExtendedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attach forced to false, so parent only supplies layout parameters,
   * and the root is then added by hand. Passing true therefore requires a non-null parent, because
   * parent.addView runs on it.
   */
  @NonNull
  public static ActivityDashboardConstraintExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dashboard_constraint_extended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each required lookup that returns null breaks out of the labeled block, so only the first
   * missing view in lookup order is reported. For example, a layout lacking both fragmentContainer
   * and left_drawer reports fragmentContainer.
   */
  @NonNull
  public static ActivityDashboardConstraintExtendedBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.button2;
      // There is no null check here, so a missing button2 is stored as null instead of failing the
      // bind.
      ToggleButton button2 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.containerMsgNotConnected;
      LinearLayout containerMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (containerMsgNotConnected == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a DrawerLayout, and that happens
      // before the later required views are checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.mainContent;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.right_drawer;
      ListView rightDrawer = ViewBindings.findChildViewById(rootView, id);
      if (rightDrawer == null) {
        break missingId;
      }

      id = R.id.txtMsgNotConnected;
      TypefacedTextView txtMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (txtMsgNotConnected == null) {
        break missingId;
      }

      id = R.id.txtVehicleId;
      TypefacedTextView txtVehicleId = ViewBindings.findChildViewById(rootView, id);

      id = R.id.username;
      TypefacedTextView username = ViewBindings.findChildViewById(rootView, id);

      return new ActivityDashboardConstraintExtendedBinding((DrawerLayout) rootView, button2,
          containerMsgNotConnected, drawerLayout, fragmentContainer, imageView2, leftDrawer,
          mainContent, rightDrawer, txtMsgNotConnected, txtVehicleId, username);
    }
    // This is reached only through a break; getResourceName turns the numeric id left in id into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
