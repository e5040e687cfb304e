/*
 * Binds the plot layout, which has one required child, a FrameLayout under
 * plotFragmentFragmentContainer, inside a ConstraintLayout root. With a single lookup, bind needs
 * no labeled block: it checks the one view and throws at once with its resource name when it is
 * absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentPlotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout plotFragmentFragmentContainer;

  private FragmentPlotBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout plotFragmentFragmentContainer) {
    this.rootView = rootView;
    this.plotFragmentFragmentContainer = plotFragmentFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_plot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlotBinding bind(@NonNull View rootView) {
    // With only one view to check, the id is set once and the error path sits inside the null
    // check.
    int id = R.id.plotFragmentFragmentContainer;
    FrameLayout plotFragmentFragmentContainer = ViewBindings.findChildViewById(rootView, id);
    if (plotFragmentFragmentContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when the container exists; a root that is not a ConstraintLayout then fails
    // here with ClassCastException.
    return new FragmentPlotBinding((ConstraintLayout) rootView, plotFragmentFragmentContainer);
  }
}
