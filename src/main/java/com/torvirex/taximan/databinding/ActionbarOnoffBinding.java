/*
 * View binding for the on/off action-bar layout: a RelativeLayout root holding one required
 * SwitchCompat. inflate builds the layout and passes it to bind, which looks up the switch and
 * throws if the layout lacks it.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActionbarOnoffBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat actionBarOnOffSwitch;

  private ActionbarOnoffBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat actionBarOnOffSwitch) {
    this.rootView = rootView;
    this.actionBarOnOffSwitch = actionBarOnOffSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarOnoffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarOnoffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; the view is attached by addView, which throws
    // NullPointerException for a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.actionbar_onoff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarOnoffBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionBarOnOffSwitch;
      SwitchCompat actionBarOnOffSwitch = ViewBindings.findChildViewById(rootView, id);
      if (actionBarOnOffSwitch == null) {
        // Leaving the block reaches the throw, which reports the missing id by resource name.
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new ActionbarOnoffBinding((RelativeLayout) rootView, actionBarOnOffSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
