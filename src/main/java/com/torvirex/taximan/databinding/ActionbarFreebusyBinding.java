/*
 * View binding for the free/busy action-bar layout: a RelativeLayout root holding one required
 * Switch. inflate builds the layout and passes it to bind, which looks up the switch and throws if
 * it is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActionbarFreebusyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Switch actionBarFreeBusy;

  private ActionbarFreebusyBinding(@NonNull RelativeLayout rootView,
      @NonNull Switch actionBarFreeBusy) {
    this.rootView = rootView;
    this.actionBarFreeBusy = actionBarFreeBusy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarFreebusyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarFreebusyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; addView attaches the view afterwards and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.actionbar_freebusy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarFreebusyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionBarFreeBusy;
      Switch actionBarFreeBusy = ViewBindings.findChildViewById(rootView, id);
      if (actionBarFreeBusy == null) {
        // Leaving the block reports the missing id by resource name in a NullPointerException.
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new ActionbarFreebusyBinding((RelativeLayout) rootView, actionBarFreeBusy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
