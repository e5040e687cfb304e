/*
 * Binds the fragment_map_osm layout, exposing an osmdroid MapView and a ProgressBar. inflate
 * builds the tree, and bind looks up map and then progressBar. It throws a NullPointerException
 * with the resource name of whichever is missing first. Both fields are required and final.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import org.osmdroid.views.MapView;

public final class FragmentMapOsmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is org.osmdroid.views.MapView, not the Google Maps class with the same simple name used
   * in other bindings.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentMapOsmBinding(@NonNull ConstraintLayout rootView, @NonNull MapView map,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.map = map;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapOsmBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapOsmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root, not the parent, reaches bind; attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_map_osm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapOsmBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast requires a ConstraintLayout root.
      return new FragmentMapOsmBinding((ConstraintLayout) rootView, map, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
