/*
 * Binds the activity_list_of_messages layout. inflate creates it and bind checks that it holds the
 * lstMessages list before exposing the list in a field and the ScrollView through getRoot.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityListOfMessagesBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView lstMessages;

  private ActivityListOfMessagesBinding(@NonNull ScrollView rootView,
      @NonNull ListView lstMessages) {
    this.rootView = rootView;
    this.lstMessages = lstMessages;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListOfMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListOfMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_of_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListOfMessagesBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.lstMessages;
      // The lookup covers only views below rootView. If it returns null, the break below leads to
      // the exception naming lstMessages.
      ListView lstMessages = ViewBindings.findChildViewById(rootView, id);
      if (lstMessages == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException before any binding
      // object exists.
      return new ActivityListOfMessagesBinding((ScrollView) rootView, lstMessages);
    }
    // Only a break reaches this line, and the single required view is lstMessages, so id is always
    // R.id.lstMessages here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
