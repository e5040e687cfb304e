/*
 * Gives typed access to the fragment_region_pick layout: a ConstraintLayout root with a
 * RecyclerView and an EditText. Callers get an instance either from inflate, which inflates the
 * layout and then calls bind, or by calling bind on an existing tree. The holder is created only
 * when both children are found; otherwise bind throws naming the absent ID.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentRegionPickBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvRegionsPickList;

  @NonNull
  public final EditText textView8;

  private FragmentRegionPickBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvRegionsPickList, @NonNull EditText textView8) {
    this.rootView = rootView;
    this.rvRegionsPickList = rvRegionsPickList;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegionPickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegionPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that inflate returns it rather than the parent. Attaching
    // happens only on request, through addView, and that path needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_region_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegionPickBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvRegionsPickList;
      RecyclerView rvRegionsPickList = ViewBindings.findChildViewById(rootView, id);
      if (rvRegionsPickList == null) {
        break missingId;
      }

      id = R.id.textView8;
      // The found view is returned as an EditText, so the layout's view with this ID must be an
      // EditText or a subclass, or the assignment fails with a cast error.
      EditText textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      return new FragmentRegionPickBinding((ConstraintLayout) rootView, rvRegionsPickList,
          textView8);
    }
    // Runs only after a break, with id left at the ID that failed. rvRegionsPickList is checked
    // first, so if both views are absent, rvRegionsPickList is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
