/*
 * Exposes the content_region_pick layout, whose root is a ConstraintLayout, through the
 * ViewBinding contract. inflate creates the tree and delegates to bind, so the null check and the
 * cast sit in one place whichever entry point is used.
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

public final class ContentRegionPickBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentRegionPickBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRegionPickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRegionPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not forwarded to the inflater, so the root is added to the
    // parent at most once, by the explicit addView.
    View root = inflater.inflate(R.layout.content_region_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRegionPickBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout fails here with ClassCastException rather than later,
    // when getRoot is used.
    return new ContentRegionPickBinding((ConstraintLayout) rootView);
  }
}
