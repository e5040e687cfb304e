/*
 * Holds typed references to the views of the fragment_business_card_withbranding layout, so
 * callers need not look them up by id. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each child by id and passes them all to the private constructor, and
 * it can also wrap a tree that is already inflated. Only branding, btnFreeBusy and username must
 * be present; the barriers, guidelines, spinner, textView17 and txtVehicleId are stored as found
 * and may be null. All fields are final, so an instance always points at the tree it was bound to.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class FragmentBusinessCardWithbrandingBinding implements ViewBinding {
  /**
   * The root that bind received, and the value getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final Barrier barrier8;

  @Nullable
  public final Barrier barrier9;

  @NonNull
  public final ImageView branding;

  @NonNull
  public final ToggleButton btnFreeBusy;

  @Nullable
  public final Guideline guideline10;

  @Nullable
  public final Guideline guideline11;

  @Nullable
  public final Guideline guideline12;

  @Nullable
  public final Guideline guideline13;

  @Nullable
  public final Guideline guideline14;

  @Nullable
  public final Guideline guideline15;

  @Nullable
  public final Spinner spinner;

  @Nullable
  public final TextView textView17;

  @Nullable
  public final TextView txtVehicleId;

  @NonNull
  public final TextView username;

  private FragmentBusinessCardWithbrandingBinding(@NonNull ConstraintLayout rootView,
      @Nullable Barrier barrier8, @Nullable Barrier barrier9, @NonNull ImageView branding,
      @NonNull ToggleButton btnFreeBusy, @Nullable Guideline guideline10,
      @Nullable Guideline guideline11, @Nullable Guideline guideline12,
      @Nullable Guideline guideline13, @Nullable Guideline guideline14,
      @Nullable Guideline guideline15, @Nullable Spinner spinner, @Nullable TextView textView17,
      @Nullable TextView txtVehicleId, @NonNull TextView username) {
    this.rootView = rootView;
    this.barrier8 = barrier8;
    this.barrier9 = barrier9;
    this.branding = branding;
    this.btnFreeBusy = btnFreeBusy;
    this.guideline10 = guideline10;
    this.guideline11 = guideline11;
    this.guideline12 = guideline12;
    this.guideline13 = guideline13;
    this.guideline14 = guideline14;
    this.guideline15 = guideline15;
    this.spinner = spinner;
    this.textView17 = textView17;
    this.txtVehicleId = txtVehicleId;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind was given, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentBusinessCardWithbrandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBusinessCardWithbrandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but attachToRoot false lets the inflater size the root from the parent's
    // layout params while still returning the layout root, not the parent, which is what bind
    // needs. attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_business_card_withbranding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBusinessCardWithbrandingBinding bind(@NonNull View rootView) {
    // Only branding, btnFreeBusy and username are required; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.barrier8;
      // Lookups of optional views have no null check, so they never leave the block.
      Barrier barrier8 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.barrier9;
      Barrier barrier9 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.branding;
      ImageView branding = ViewBindings.findChildViewById(rootView, id);
      if (branding == null) {
        break missingId;
      }

      id = R.id.btnFreeBusy;
      ToggleButton btnFreeBusy = ViewBindings.findChildViewById(rootView, id);
      if (btnFreeBusy == null) {
        break missingId;
      }

      id = R.id.guideline10;
      Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline11;
      Guideline guideline11 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline12;
      Guideline guideline12 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline13;
      Guideline guideline13 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline14;
      Guideline guideline14 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline15;
      Guideline guideline15 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtVehicleId;
      TextView txtVehicleId = ViewBindings.findChildViewById(rootView, id);

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all three required views were found; the cast throws ClassCastException
      // if rootView is not a ConstraintLayout.
      return new FragmentBusinessCardWithbrandingBinding((ConstraintLayout) rootView, barrier8,
          barrier9, branding, btnFreeBusy, guideline10, guideline11, guideline12, guideline13,
          guideline14, guideline15, spinner, textView17, txtVehicleId, username);
    }
    // id still holds the failed lookup's id, because each assignment comes before its check. Its
    // full resource name, for example com.torvirex.taximan:id/username when username is absent,
    // tells which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
