/*
 * View binding for the fullscreen action-bar layout: a ConstraintLayout root holding one required
 * image view. inflate builds the layout and passes it to bind, which finds the icon and throws if
 * the layout lacks it.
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

public final class ActionbarFullscreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView fullscreenIcon;

  private ActionbarFullscreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView fullscreenIcon) {
    this.rootView = rootView;
    this.fullscreenIcon = fullscreenIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached by the inflater; the addView call attaches it, so a null parent
    // with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.actionbar_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarFullscreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fullscreenIcon;
      AppCompatImageView fullscreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenIcon == null) {
        // The break skips construction and reaches the throw below, which names the missing id.
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActionbarFullscreenBinding((ConstraintLayout) rootView, fullscreenIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
