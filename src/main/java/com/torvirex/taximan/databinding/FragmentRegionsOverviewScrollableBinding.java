/*
 * Wraps the fragment_regions_overview_scrollable layout, whose root is a ScrollView with no child
 * views bound. inflate inflates the layout, optionally attaches it to a parent, and calls bind,
 * which only checks the root and casts it.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvirex.taximan.R;

public final class FragmentRegionsOverviewScrollableBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private FragmentRegionsOverviewScrollableBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegionsOverviewScrollableBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegionsOverviewScrollableBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the ScrollView root, not the parent.
    // addView then attaches it only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_regions_overview_scrollable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegionsOverviewScrollableBinding bind(@NonNull View rootView) {
    // With no child lookups, the only failures are a null root, reported here as a
    // NullPointerException carrying "rootView", or a non-ScrollView root, which fails at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentRegionsOverviewScrollableBinding((ScrollView) rootView);
  }
}
