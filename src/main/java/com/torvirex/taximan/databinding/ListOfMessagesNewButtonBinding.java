/*
 * Gives typed access to the list_of_messages_new_button layout: a LinearLayout root with a single
 * Button. inflate builds the tree detached, optionally attaches it, and hands it to bind. bind
 * finds the button by ID and throws if it is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ListOfMessagesNewButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNewMessage;

  private ListOfMessagesNewButtonBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNewMessage) {
    this.rootView = rootView;
    this.btnNewMessage = btnNewMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListOfMessagesNewButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListOfMessagesNewButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the return value is the LinearLayout root, not the
    // parent. addView does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_of_messages_new_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListOfMessagesNewButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout ID btn_new_message is exposed through the field btnNewMessage. Renaming the ID
      // in the layout means changing this lookup.
      id = R.id.btn_new_message;
      Button btnNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMessage == null) {
        break missingId;
      }

      return new ListOfMessagesNewButtonBinding((LinearLayout) rootView, btnNewMessage);
    }
    // The only way here is a failed button lookup, so the message always names btn_new_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
