/*
 * Binds the activity_course_completed layout to typed references: a home button and three
 * TextViews under a ScrollView root. inflate creates the tree and delegates to bind, which finds
 * each child by ID in a fixed order. bind either returns a holder with every field set or throws
 * for the first view that is absent.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedButton;

public final class ActivityCourseCompletedBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TypefacedButton btnHome;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtFromAddress;

  @NonNull
  public final TextView txtOrderNum;

  @NonNull
  public final TextView txtToAddress;

  private ActivityCourseCompletedBinding(@NonNull ScrollView rootView,
      @NonNull TypefacedButton btnHome, @NonNull ScrollView scrollView,
      @NonNull TextView txtFromAddress, @NonNull TextView txtOrderNum,
      @NonNull TextView txtToAddress) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.scrollView = scrollView;
    this.txtFromAddress = txtFromAddress;
    this.txtOrderNum = txtOrderNum;
    this.txtToAddress = txtToAddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCourseCompletedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCourseCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand only when requested, so passing true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_course_completed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCourseCompletedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each ID is stored in id before its lookup, so breaking out leaves id pointing at the first
    // missing view. btnHome is checked first, then the from-address, order-number and to-address
    // texts.
    missingId: {
      id = R.id.btnHome;
      TypefacedButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      // scrollView is the root cast directly, not a searched child. A root of any other type
      // throws ClassCastException here rather than the missing-view exception.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txtFromAddress;
      TextView txtFromAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtFromAddress == null) {
        break missingId;
      }

      id = R.id.txtOrderNum;
      TextView txtOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderNum == null) {
        break missingId;
      }

      id = R.id.txtToAddress;
      TextView txtToAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtToAddress == null) {
        break missingId;
      }

      return new ActivityCourseCompletedBinding((ScrollView) rootView, btnHome, scrollView,
          txtFromAddress, txtOrderNum, txtToAddress);
    }
    // Reports the missing view by resource name, not by its integer ID, so the message identifies
    // it directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
