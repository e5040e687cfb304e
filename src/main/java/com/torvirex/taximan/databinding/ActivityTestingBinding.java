/*
 * Gives typed access to a ConstraintLayout-rooted layout with two Buttons and a Spinner. bind
 * looks them up in the order btnPlay, btnStop, spnSounds1 and throws at the first missing one. The
 * inflate overloads only create the root and pass it to bind.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityTestingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final Spinner spnSounds1;

  private ActivityTestingBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPlay,
      @NonNull Button btnStop, @NonNull Spinner spnSounds1) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnStop = btnStop;
    this.spnSounds1 = spnSounds1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root gets no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root. Attaching afterwards requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_testing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. For example, if btnPlay and btnStop exist but spnSounds1 does
    // not, the break leaves id at R.id.spnSounds1, and the message names that resource.
    missingId: {
      id = R.id.btnPlay;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnStop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.spnSounds1;
      Spinner spnSounds1 = ViewBindings.findChildViewById(rootView, id);
      if (spnSounds1 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so the layout's top element must be
      // that class.
      return new ActivityTestingBinding((ConstraintLayout) rootView, btnPlay, btnStop, spnSounds1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
