/*
 * Binds the fragment_messages layout: four ExtendedFloatingActionButtons for messaging and video
 * chat, two Guidelines and the RecyclerView lstMessages. inflate creates the tree and passes the
 * root to bind. bind checks the seven views in declaration order and throws a NullPointerException
 * naming the first one absent. Even the guidelines are required, so removing either from the
 * layout makes bind fail. Every field is final and non-null once construction succeeds.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton btnNewMessage;

  @NonNull
  public final ExtendedFloatingActionButton btnRead;

  @NonNull
  public final ExtendedFloatingActionButton btnVideochat;

  @NonNull
  public final ExtendedFloatingActionButton btnVideochatDrivers;

  /**
   * Guidelines only position other views in a ConstraintLayout, yet bind still treats this one as
   * required.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  /**
   * A RecyclerView shows nothing until the owning code sets both a layout manager and an adapter
   * on it.
   */
  @NonNull
  public final RecyclerView lstMessages;

  private FragmentMessagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton btnNewMessage,
      @NonNull ExtendedFloatingActionButton btnRead,
      @NonNull ExtendedFloatingActionButton btnVideochat,
      @NonNull ExtendedFloatingActionButton btnVideochatDrivers, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull RecyclerView lstMessages) {
    this.rootView = rootView;
    this.btnNewMessage = btnNewMessage;
    this.btnRead = btnRead;
    this.btnVideochat = btnVideochat;
    this.btnVideochatDrivers = btnVideochatDrivers;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.lstMessages = lstMessages;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root bind received, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes the inflater return the layout root that bind expects;
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnNewMessage;
      ExtendedFloatingActionButton btnNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMessage == null) {
        break missingId;
      }

      id = R.id.btnRead;
      ExtendedFloatingActionButton btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btnVideochat;
      ExtendedFloatingActionButton btnVideochat = ViewBindings.findChildViewById(rootView, id);
      if (btnVideochat == null) {
        break missingId;
      }

      id = R.id.btnVideochatDrivers;
      // Each lookup's type must match the view class in the layout, or the assignment throws
      // ClassCastException.
      ExtendedFloatingActionButton btnVideochatDrivers = ViewBindings.findChildViewById(rootView, id);
      if (btnVideochatDrivers == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.lstMessages;
      RecyclerView lstMessages = ViewBindings.findChildViewById(rootView, id);
      if (lstMessages == null) {
        break missingId;
      }

      // Reached only after all seven checks pass; the cast requires the root to be a
      // ConstraintLayout.
      return new FragmentMessagesBinding((ConstraintLayout) rootView, btnNewMessage, btnRead,
          btnVideochat, btnVideochatDrivers, guideline2, guideline3, lstMessages);
    }
    // id still holds the id whose lookup failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
