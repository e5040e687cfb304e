/*
 * Binds the activity_dashboard_constraint layout, a DrawerLayout root holding a ConstraintLayout
 * main area with left and right drawer lists, to typed references. inflate builds the tree and
 * passes it to bind. bind looks up every child by ID, treats three barriers as optional and all
 * other views as required, and throws for the first required view that is absent. drawerLayout and
 * getRoot return the same root object, and mainContent here is a ConstraintLayout.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class ActivityDashboardConstraintBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Nullable because bind stores whatever the lookup returns without checking, so callers must
   * test this and the next two barriers for null before use.
   */
  @Nullable
  public final Barrier barrier10;

  @Nullable
  public final Barrier barrier11;

  @Nullable
  public final Barrier barrier3;

  /**
   * Required, unlike the barriers above: bind throws if barrier6 or barrier7 is absent.
   */
  @NonNull
  public final Barrier barrier6;

  @NonNull
  public final Barrier barrier7;

  @NonNull
  public final LinearLayout containerMsgNotConnected;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ListView rightDrawer;

  @NonNull
  public final TypefacedTextView txtMsgNotConnected;

  @NonNull
  public final TypefacedTextView txtVehicleId;

  @NonNull
  public final TypefacedTextView username;

  private ActivityDashboardConstraintBinding(@NonNull DrawerLayout rootView,
      @Nullable Barrier barrier10, @Nullable Barrier barrier11, @Nullable Barrier barrier3,
      @NonNull Barrier barrier6, @NonNull Barrier barrier7,
      @NonNull LinearLayout containerMsgNotConnected, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView imageView2, @NonNull ListView leftDrawer,
      @NonNull ConstraintLayout mainContent, @NonNull ViewPager pager,
      @NonNull ListView rightDrawer, @NonNull TypefacedTextView txtMsgNotConnected,
      @NonNull TypefacedTextView txtVehicleId, @NonNull TypefacedTextView username) {
    this.rootView = rootView;
    this.barrier10 = barrier10;
    this.barrier11 = barrier11;
    this.barrier3 = barrier3;
    this.barrier6 = barrier6;
    this.barrier7 = barrier7;
    this.containerMsgNotConnected = containerMsgNotConnected;
    this.drawerLayout = drawerLayout;
    this.imageView2 = imageView2;
    this.leftDrawer = leftDrawer;
    this.mainContent = mainContent;
    this.pager = pager;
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

  @NonNull
  public static ActivityDashboardConstraintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardConstraintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches by hand only when asked, so true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_dashboard_constraint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardConstraintBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // These barriers are optional in the layout and may be null
      id = R.id.barrier10;
      // No null check follows, so an absent barrier is stored as null. id is still set, but the
      // next assignment overwrites it before any break can happen, so an optional ID never appears
      // in the exception message.
      Barrier barrier10 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.barrier11;
      Barrier barrier11 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.barrier3;
      Barrier barrier3 = ViewBindings.findChildViewById(rootView, id);

      // This is the first required lookup. If barrier6 is missing, the break leaves id as
      // R.id.barrier6 and the message names it, not the optional barriers before it.
      id = R.id.barrier6;
      Barrier barrier6 = ViewBindings.findChildViewById(rootView, id);
      if (barrier6 == null) {
        break missingId;
      }

      id = R.id.barrier7;
      Barrier barrier7 = ViewBindings.findChildViewById(rootView, id);
      if (barrier7 == null) {
        break missingId;
      }

      id = R.id.containerMsgNotConnected;
      LinearLayout containerMsgNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (containerMsgNotConnected == null) {
        break missingId;
      }

      // The root serves as drawerLayout without a lookup, so id keeps containerMsgNotConnected's
      // ID. That is harmless because every later break follows a new assignment.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.mainContent;
      // The declared type must match the layout. A mainContent that is not a ConstraintLayout
      // throws ClassCastException at this assignment rather than breaking out.
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // right_drawer is checked only after pager, so if both are missing the exception reports
      // pager. Views are reported strictly in lookup order.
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
      if (txtVehicleId == null) {
        break missingId;
      }

      id = R.id.username;
      TypefacedTextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new ActivityDashboardConstraintBinding((DrawerLayout) rootView, barrier10, barrier11,
          barrier3, barrier6, barrier7, containerMsgNotConnected, drawerLayout, imageView2,
          leftDrawer, mainContent, pager, rightDrawer, txtMsgNotConnected, txtVehicleId, username);
    }
    // Reports the first missing required view by its resource name. For example, an absent
    // right_drawer yields a message with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
