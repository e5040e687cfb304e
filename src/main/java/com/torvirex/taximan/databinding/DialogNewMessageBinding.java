/*
 * Binds the dialog_new_message layout: a LinearLayout root holding a read button, a scroll view
 * and a custom typefaced message text view. bind resolves the three children one after another and
 * only builds the binding when every lookup succeeds, so each public field is non-null on any
 * binding it returns. Both inflate overloads route through bind.
 */
package com.torvirex.taximan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvirex.taximan.R;

import ext.TypefacedTextView;

public final class DialogNewMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMsgRead;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TypefacedTextView txtNewMessage;

  private DialogNewMessageBinding(@NonNull LinearLayout rootView, @NonNull Button btnMsgRead,
      @NonNull ScrollView scrollView, @NonNull TypefacedTextView txtNewMessage) {
    this.rootView = rootView;
    this.btnMsgRead = btnMsgRead;
    this.scrollView = scrollView;
    this.txtNewMessage = txtNewMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_new_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewMessageBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, so when several views are missing the exception names the
    // earliest of them; for example, if both scrollView and txtNewMessage are absent, the message
    // names scrollView.
    missingId: {
      id = R.id.btnMsgRead;
      Button btnMsgRead = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnMsgRead == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txtNewMessage;
      TypefacedTextView txtNewMessage =
          (TypefacedTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtNewMessage == null) {
        break missingId;
      }

      return new DialogNewMessageBinding((LinearLayout) rootView, btnMsgRead, scrollView,
          txtNewMessage);
    }
    // This point is reached only through a break, so id always names a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
