/*
 * Gives typed access to a layout whose ConstraintLayout root holds one FragmentContainerView. The
 * inflate overloads produce that root and hand it to bind. bind resolves the container by ID or
 * throws naming the missing resource.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityRegionPickBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the only child bind requires, and it must be a FragmentContainerView under this ID.
   */
  @NonNull
  public final FragmentContainerView fragmentContainerView3;

  private ActivityRegionPickBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fragmentContainerView3) {
    this.rootView = rootView;
    this.fragmentContainerView3 = fragmentContainerView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegionPickBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is created without parent layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegionPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root for bind. addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_region_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegionPickBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentContainerView3;
      FragmentContainerView fragmentContainerView3 = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView3 == null) {
        break missingId;
      }

      // The root is cast without a check, so a top element other than a ConstraintLayout throws
      // ClassCastException.
      return new ActivityRegionPickBinding((ConstraintLayout) rootView, fragmentContainerView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
