/*
 * Binds a layout whose ConstraintLayout root is its only referenced view. bind therefore performs
 * no child lookups and never reports a missing ID.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torvirex.taximan.R;

public final class ActivityRegionsOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView; the field and getRoot return one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout fragmentContainer;

  private ActivityRegionsOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegionsOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegionsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_regions_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegionsOverviewBinding bind(@NonNull View rootView) {
    // With no lookups there is no missing-ID path, so this explicit check is the only guard
    // against a null root before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException here.
    ConstraintLayout fragmentContainer = (ConstraintLayout) rootView;

    return new ActivityRegionsOverviewBinding((ConstraintLayout) rootView, fragmentContainer);
  }
}
