/*
 * Holds typed references to the three named children of the initial order layout: the container
 * and the start and end address texts, each looked up once by bind. Both inflate overloads end in
 * bind. bind stops at the first child not found and throws with its resource name, and casts the
 * root to ConstraintLayout only after all three lookups succeed.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class FragmentOrderInitialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentContainer;

  @NonNull
  public final TypefacedTextView txtEndAddress;

  @NonNull
  public final TextView txtStartAddress;

  private FragmentOrderInitialBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentContainer, @NonNull TypefacedTextView txtEndAddress,
      @NonNull TextView txtStartAddress) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.txtEndAddress = txtEndAddress;
    this.txtStartAddress = txtStartAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderInitialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderInitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_order_initial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored before its lookup, so the break leaves with the id of the absent view. For
   * example, a layout lacking txtEndAddress fails with a message naming id/txtEndAddress, and
   * txtStartAddress is then never looked up.
   */
  @NonNull
  public static FragmentOrderInitialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      ConstraintLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.txtEndAddress;
      // The result is typed TypefacedTextView, so the view under this id must be of that class; a
      // plain TextView here fails with ClassCastException at this assignment, not with the
      // missing-view error.
      TypefacedTextView txtEndAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtEndAddress == null) {
        break missingId;
      }

      id = R.id.txtStartAddress;
      TextView txtStartAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtStartAddress == null) {
        break missingId;
      }

      return new FragmentOrderInitialBinding((ConstraintLayout) rootView, fragmentContainer,
          txtEndAddress, txtStartAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
