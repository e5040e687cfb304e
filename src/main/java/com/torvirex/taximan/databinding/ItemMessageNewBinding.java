/*
 * Gives typed access to the item_message_new layout: a ConstraintLayout root holding two
 * TextViews. inflate inflates the layout detached, attaches it to the parent only when asked, and
 * passes it to bind. bind resolves tvBody and then tvInfo, building the holder only if both exist
 * and otherwise throwing with the name of the first missing ID.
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

public final class ItemMessageNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvInfo;

  private ItemMessageNewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvBody,
      @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.tvBody = tvBody;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned value is the ConstraintLayout root that bind
    // casts. Attaching through addView requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_message_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageNewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvBody;
      // tvBody is looked up first, so when both text views are absent the error names tvBody.
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      return new ItemMessageNewBinding((ConstraintLayout) rootView, tvBody, tvInfo);
    }
    // id is still set to the lookup that failed. Resources.getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
