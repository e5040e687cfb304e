/*
 * Gives typed access to the item_message layout: a LinearLayout root with three required TextViews
 * and two optional divider views. The inflate overloads inflate the layout, optionally attach it,
 * and call bind. bind accepts a layout without the dividers, leaving those fields null, but throws
 * if any of the text views is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * null when the bound layout has no view with this ID. Callers must check it before use, and the
   * same holds for divider2.
   */
  @Nullable
  public final View divider;

  @Nullable
  public final View divider2;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTitle;

  private ItemMessageBinding(@NonNull LinearLayout rootView, @Nullable View divider,
      @Nullable View divider2, @NonNull TextView tvBody, @NonNull TextView tvInfo,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider2 = divider2;
    this.tvBody = tvBody;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The dividers are optional and may be absent from the layout
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = R.id.divider2;
      // These lookups assign id but never break, so a missing divider cannot trigger the error
      // path. Each later required lookup overwrites id before its own check, so the error message
      // never names a divider.
      View divider2 = ViewBindings.findChildViewById(rootView, id);

      // From here every lookup is required. For example, with divider2 and tvInfo both absent,
      // divider2 is stored as null, tvBody passes, and the message names tvInfo.
      id = R.id.tvBody;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemMessageBinding((LinearLayout) rootView, divider, divider2, tvBody, tvInfo,
          tvTitle);
    }
    // id is always the required TextView ID that broke out of the block, since the divider lookups
    // never break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
