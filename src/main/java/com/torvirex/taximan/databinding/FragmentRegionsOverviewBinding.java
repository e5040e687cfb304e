/*
 * Gives typed access to the fragment_regions_overview layout: a RecyclerView, a Spinner and two
 * TextViews under a ConstraintLayout root. inflate creates the tree, optionally attaches it to a
 * parent and passes it to bind. bind resolves the four children in a fixed order and stops at the
 * first one that is absent, so a partial holder is never built.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentRegionsOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewRegions;

  @NonNull
  public final Spinner spnrType;

  @NonNull
  public final TextView txtSearchMethod;

  @NonNull
  public final TextView txtTitle;

  private FragmentRegionsOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewRegions, @NonNull Spinner spnrType,
      @NonNull TextView txtSearchMethod, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.recyclerViewRegions = recyclerViewRegions;
    this.spnrType = spnrType;
    this.txtSearchMethod = txtSearchMethod;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegionsOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegionsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root that bind
    // expects. When attachToParent is true, the parent must be non-null for the addView that
    // follows.
    View root = inflater.inflate(R.layout.fragment_regions_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegionsOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order recyclerViewRegions, spnrType, txtSearchMethod, txtTitle. That
    // order decides which ID is reported when several views are missing.
    missingId: {
      id = R.id.recyclerViewRegions;
      RecyclerView recyclerViewRegions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewRegions == null) {
        break missingId;
      }

      id = R.id.spnrType;
      // findChildViewById returns a generic view, which is assigned straight to a Spinner here. A
      // view of another type under this ID fails with a cast error rather than returning null.
      Spinner spnrType = ViewBindings.findChildViewById(rootView, id);
      if (spnrType == null) {
        break missingId;
      }

      id = R.id.txtSearchMethod;
      TextView txtSearchMethod = ViewBindings.findChildViewById(rootView, id);
      if (txtSearchMethod == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new FragmentRegionsOverviewBinding((ConstraintLayout) rootView, recyclerViewRegions,
          spnrType, txtSearchMethod, txtTitle);
    }
    // id holds the ID whose lookup broke out of the block. For example, if spnrType and txtTitle
    // are both missing, the loop stops at spnrType and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
