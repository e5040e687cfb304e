/*
 * View binding for the plot action-bar layout: a ConstraintLayout root holding one required image
 * view. inflate builds the layout and passes it to bind, which finds the icon and throws if the
 * layout lacks it.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActionbarPlotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView plotIcon;

  private ActionbarPlotBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView plotIcon) {
    this.rootView = rootView;
    this.plotIcon = plotIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarPlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarPlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent's layout parameters apply; addView attaches the view
    // afterwards, and throws for a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.actionbar_plot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarPlotBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.plotIcon;
      AppCompatImageView plotIcon = ViewBindings.findChildViewById(rootView, id);
      if (plotIcon == null) {
        // The break leads to the throw below, which reports the missing id by resource name.
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActionbarPlotBinding((ConstraintLayout) rootView, plotIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
