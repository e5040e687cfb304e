/*
 * Gives typed access to the videochat_participant_selection layout: a label and a multi-entry
 * autocomplete field under a ConstraintLayout root. Both inflate overloads end in bind, which
 * looks up the two children in order and stops at the first one missing. A binding is therefore
 * built only when both views are present.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class VideochatParticipantSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final MultiAutoCompleteTextView txtVideochatParticipants;

  private VideochatParticipantSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textView7,
      @NonNull MultiAutoCompleteTextView txtVideochatParticipants) {
    this.rootView = rootView;
    this.textView7 = textView7;
    this.txtVideochatParticipants = txtVideochatParticipants;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideochatParticipantSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideochatParticipantSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the layout root; attaching is manual, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.videochat_participant_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideochatParticipantSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup so the error names the view that failed; if textView7
      // is absent, that ID is reported and the second lookup never runs.
      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.txtVideochatParticipants;
      MultiAutoCompleteTextView txtVideochatParticipants = ViewBindings.findChildViewById(rootView, id);
      if (txtVideochatParticipants == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another root type throws
      // ClassCastException.
      return new VideochatParticipantSelectionBinding((ConstraintLayout) rootView, textView7,
          txtVideochatParticipants);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
