/*
 * Gives typed access to the dialog_new_messages layout: a ConstraintLayout root, a read button and
 * a RecyclerView. inflate creates and optionally attaches the tree, and bind finds the two
 * required children by ID, throwing if either is missing so that callers never see a null field.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class DialogNewMessagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnMsgRead;

  @NonNull
  public final RecyclerView recyclerView;

  private DialogNewMessagesBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnMsgRead,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnMsgRead = btnMsgRead;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent only for layout params; attaching is done once, below, and
    // only when asked.
    View root = inflater.inflate(R.layout.dialog_new_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewMessagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If btnMsgRead is missing, the block exits at once with id still holding its ID, and
      // recyclerView is never looked up.
      id = R.id.btnMsgRead;
      Button btnMsgRead = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnMsgRead == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The cast is checked at run time, so a view with this ID that is not a RecyclerView fails
      // with ClassCastException.
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new DialogNewMessagesBinding((ConstraintLayout) rootView, btnMsgRead, recyclerView);
    }
    // Converts the failed ID back into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
