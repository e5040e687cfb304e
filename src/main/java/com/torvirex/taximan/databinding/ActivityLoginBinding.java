/*
 * Binds the activity_login layout. bind requires four views, the button, password, txtCarNumber
 * and username, and throws a NullPointerException naming the first one missing. The three
 * guidelines and two images are optional and stored as null when absent. The ScrollView root is
 * exposed both through getRoot and through the scrollView field.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button button;

  /**
   * These fields are Nullable: bind stores whatever the lookup returns, so each is null when the
   * inflated layout has no view with its id. Callers must check before use.
   */
  @Nullable
  public final Guideline guideline4;

  @Nullable
  public final Guideline guideline8;

  @Nullable
  public final Guideline guideline9;

  @Nullable
  public final ImageView imageView4;

  @Nullable
  public final ImageView imageView5;

  @NonNull
  public final EditText password;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText txtCarNumber;

  @NonNull
  public final EditText username;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button button,
      @Nullable Guideline guideline4, @Nullable Guideline guideline8, @Nullable Guideline guideline9,
      @Nullable ImageView imageView4, @Nullable ImageView imageView5, @NonNull EditText password,
      @NonNull ScrollView scrollView, @NonNull EditText txtCarNumber, @NonNull EditText username) {
    this.rootView = rootView;
    this.button = button;
    this.guideline4 = guideline4;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.password = password;
    this.scrollView = scrollView;
    this.txtCarNumber = txtCarNumber;
    this.username = username;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The button is checked first, so a layout missing several required views reports the button
      // before the others.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The optional views are looked up with no break. id is still overwritten here, but each
      // later required check sets id again just before its break, so the exception names the view
      // that is actually missing.
      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline9;
      Guideline guideline9 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // The root serves as scrollView, and a root that is not a ScrollView throws
      // ClassCastException here.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txtCarNumber;
      EditText txtCarNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtCarNumber == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The optional references go into the constructor as found, possibly null, while all
      // required ones are non-null by this point.
      return new ActivityLoginBinding((ScrollView) rootView, button, guideline4, guideline8,
          guideline9, imageView4, imageView5, password, scrollView, txtCarNumber, username);
    }
    // For example, if password is absent, id is R.id.password here, even though the image lookups
    // assigned other ids earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
