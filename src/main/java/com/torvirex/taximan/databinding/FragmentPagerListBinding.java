/*
 * Binds a layout with a LinearLayout root that holds a ListView and two TypefacedTextView
 * children. Two of the three ids come from the platform's android.R rather than the app's R. bind
 * looks up all three in order and throws naming the first one absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class FragmentPagerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TypefacedTextView empty;

  @NonNull
  public final ListView list;

  @NonNull
  public final TypefacedTextView text;

  private FragmentPagerListBinding(@NonNull LinearLayout rootView,
      @NonNull TypefacedTextView empty, @NonNull ListView list, @NonNull TypefacedTextView text) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPagerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPagerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_pager_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPagerListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Platform ids resolve to names under the android package, so a missing view here is
      // reported as android:id/empty rather than under the app's package.
      id = android.R.id.empty;
      TypefacedTextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Only this third view uses the app's own id.
      id = R.id.text;
      TypefacedTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException after all three views were found.
      return new FragmentPagerListBinding((LinearLayout) rootView, empty, list, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
