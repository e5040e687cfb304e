/*
 * Gives typed access to the gps_tracking_notification layout: a LinearLayout root holding an
 * ImageView and a TextView. Both inflate overloads inflate the layout detached, optionally attach
 * it, and pass it to bind. bind finds the two children by ID and either builds the holder or
 * throws naming the first ID it cannot find.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class GpsTrackingNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView10;

  private GpsTrackingNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView textView10) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView10 = textView10;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsTrackingNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsTrackingNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the LinearLayout root. With attachment it
    // would return the parent, and the cast in bind would then apply to the wrong view.
    View root = inflater.inflate(R.layout.gps_tracking_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsTrackingNotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // imageView is checked before textView10, so it is the one reported when both are missing.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      return new GpsTrackingNotificationBinding((LinearLayout) rootView, imageView, textView10);
    }
    // Only a break leads here, and id then holds the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
