/*
 * View binding for the direction action-bar layout: a ConstraintLayout root holding one required
 * Button. inflate creates the layout and passes it to bind, which finds the button and fails at
 * once if the layout lacks it, so a built object always has non-null views.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActionbarDirectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout actionbarDirectionContanier;

  @NonNull
  public final Button txtDirection;

  private ActionbarDirectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionbarDirectionContanier, @NonNull Button txtDirection) {
    this.rootView = rootView;
    // This is the same object as rootView, because bind casts the root view itself for this field.
    this.actionbarDirectionContanier = actionbarDirectionContanier;
    this.txtDirection = txtDirection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarDirectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarDirectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout parameters without attaching the view; addView
    // then attaches it, and throws NullPointerException if attachToParent is true but parent is
    // null.
    View root = inflater.inflate(R.layout.actionbar_direction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarDirectionBinding bind(@NonNull View rootView) {
    ConstraintLayout actionbarDirectionContanier = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.txtDirection;
      Button txtDirection = ViewBindings.findChildViewById(rootView, id);
      if (txtDirection == null) {
        // Breaking out of the labeled block jumps to the error below, while id still holds the id
        // that was not found.
        break missingId;
      }

      return new ActionbarDirectionBinding((ConstraintLayout) rootView, actionbarDirectionContanier,
          txtDirection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private final ConstraintLayout rootView;
}
