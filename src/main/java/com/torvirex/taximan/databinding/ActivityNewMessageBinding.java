/*
 * Binds the activity_new_message layout, whose root is a LinearLayout. bind requires three
 * children, btnMsgRead, scrollView3 and wvMsgBody, checked in that order, and names the first
 * missing one in a NullPointerException. After a successful bind the WebView and button are
 * exposed as fields and the root through getRoot.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

public final class ActivityNewMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMsgRead;

  /**
   * Unlike the scroll views in the other bindings, this one is a real child found by id, not the
   * root, so it is a different object from getRoot().
   */
  @NonNull
  public final ScrollView scrollView3;

  @NonNull
  public final WebView wvMsgBody;

  private ActivityNewMessageBinding(@NonNull LinearLayout rootView, @NonNull Button btnMsgRead,
      @NonNull ScrollView scrollView3, @NonNull WebView wvMsgBody) {
    this.rootView = rootView;
    this.btnMsgRead = btnMsgRead;
    this.scrollView3 = scrollView3;
    this.wvMsgBody = wvMsgBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnMsgRead;
      Button btnMsgRead = ViewBindings.findChildViewById(rootView, id);
      if (btnMsgRead == null) {
        break missingId;
      }

      id = R.id.scrollView3;
      // This search covers views below the root and also requires the scrollView3 id to be
      // present, or binding stops here.
      ScrollView scrollView3 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView3 == null) {
        break missingId;
      }

      id = R.id.wvMsgBody;
      // The WebView is looked up last, so its absence is reported only when the button and scroll
      // view were both found.
      WebView wvMsgBody = ViewBindings.findChildViewById(rootView, id);
      if (wvMsgBody == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityNewMessageBinding((LinearLayout) rootView, btnMsgRead, scrollView3,
          wvMsgBody);
    }
    // Only a break reaches this line, so id is one of the three required ids, the first in lookup
    // order that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
