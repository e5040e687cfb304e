/*
 * View binding for the messages action-bar layout: a ConstraintLayout root with a required icon
 * and a required count text view. inflate builds the layout and passes it to bind, which finds
 * both views in order and throws naming the first one that is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActionbarMessagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView messagesIcon;

  @NonNull
  public final TextView txtNumMessages;

  private ActionbarMessagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView messagesIcon, @NonNull TextView txtNumMessages) {
    this.rootView = rootView;
    this.messagesIcon = messagesIcon;
    this.txtNumMessages = txtNumMessages;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout parameters; addView attaches the view,
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.actionbar_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarMessagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.messagesIcon;
      AppCompatImageView messagesIcon = ViewBindings.findChildViewById(rootView, id);
      if (messagesIcon == null) {
        break missingId;
      }

      // id is reassigned before each lookup, so the error below names the first missing view: with
      // both views absent it reports messagesIcon.
      id = R.id.txtNumMessages;
      TextView txtNumMessages = ViewBindings.findChildViewById(rootView, id);
      if (txtNumMessages == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActionbarMessagesBinding((ConstraintLayout) rootView, messagesIcon,
          txtNumMessages);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
