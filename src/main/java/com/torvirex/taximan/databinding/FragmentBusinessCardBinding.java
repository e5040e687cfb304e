/*
 * Binds the fragment_business_card layout: a ConstraintLayout root whose children are split into
 * required and optional views. bind looks up every child by ID in a fixed order. A missing
 * required view ends the search and throws, naming that view, while a missing optional view just
 * leaves its field null. inflate builds the tree and routes it through bind, so every binding
 * comes from the same checks.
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

public final class FragmentBusinessCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final Barrier barrier8;

  @NonNull
  public final ToggleButton btnFreeBusy;

  @Nullable
  public final Guideline guideline10;

  @Nullable
  public final Guideline guideline11;

  @Nullable
  public final Guideline guideline12;

  @NonNull
  public final ImageView imageView2;

  @Nullable
  public final Spinner spinner;

  @Nullable
  public final TextView textView16;

  @Nullable
  public final TextView textView17;

  @NonNull
  public final TextView txtVehicleId;

  @NonNull
  public final TextView username;

  private FragmentBusinessCardBinding(@NonNull ConstraintLayout rootView,
      @Nullable Barrier barrier8, @NonNull ToggleButton btnFreeBusy, @Nullable Guideline guideline10,
      @Nullable Guideline guideline11, @Nullable Guideline guideline12,
      @NonNull ImageView imageView2, @Nullable Spinner spinner, @Nullable TextView textView16,
      @Nullable TextView textView17, @NonNull TextView txtVehicleId, @NonNull TextView username) {
    this.rootView = rootView;
    this.barrier8 = barrier8;
    this.btnFreeBusy = btnFreeBusy;
    this.guideline10 = guideline10;
    this.guideline11 = guideline11;
    this.guideline12 = guideline12;
    this.imageView2 = imageView2;
    this.spinner = spinner;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.txtVehicleId = txtVehicleId;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBusinessCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBusinessCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; when attachToParent is true it must be
    // non-null, because the view is then added to it.
    View root = inflater.inflate(R.layout.fragment_business_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBusinessCardBinding bind(@NonNull View rootView) {
    // Views that are absent in some layout variants are allowed to be null.
    int id;
    // Optional and required lookups both write to id, but only the required ones can break out of
    // the block, so id always names a required view when the exception is thrown.
    missingId: {
      id = R.id.barrier8;
      // barrier8 is never null-checked, so a layout without it still binds, with this field null.
      Barrier barrier8 = (Barrier) ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnFreeBusy;
      ToggleButton btnFreeBusy = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      // btnFreeBusy is the first required view. If it is missing, the block exits here and none of
      // the later views are looked up.
      if (btnFreeBusy == null) {
        break missingId;
      }

      id = R.id.guideline10;
      Guideline guideline10 = (Guideline) ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline11;
      Guideline guideline11 = (Guideline) ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline12;
      Guideline guideline12 = (Guideline) ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView2;
      ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.spinner;
      // spinner, textView16 and textView17 are optional. If, for example, only spinner is absent,
      // the lookups go on and the binding is built with spinner null.
      Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView16;
      TextView textView16 = (TextView) ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView17;
      TextView textView17 = (TextView) ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtVehicleId;
      TextView txtVehicleId = (TextView) ViewBindings.findChildViewById(rootView, id);
      // txtVehicleId and username are checked last. If imageView2 is present but username is
      // missing, every earlier view has already been found and the error names username.
      if (txtVehicleId == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all four required lookups succeeded; the optional views are passed
      // through as found, null or not.
      return new FragmentBusinessCardBinding((ConstraintLayout) rootView, barrier8, btnFreeBusy,
          guideline10, guideline11, guideline12, imageView2, spinner, textView16, textView17,
          txtVehicleId, username);
    }
    // id is left at the required view whose lookup failed, and its resource name becomes part of
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
