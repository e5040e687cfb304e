/*
 * Shows one inbound message in a title-less dialog pinned to the top of the screen. The message's
 * send time is reformatted, and a button reports the message as read to the server. The arguments
 * bundle supplies remote_id, sent_on and text. A click builds a GenericModalPOSTWSAsyncTask that
 * posts a MessageRead JSON body to /message/status. Its callback runs the optional success or fail
 * callback on a new thread and dismisses the dialog only on success.
 */
package com.torvirex.taximan;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewInboundMessageDialogFragment extends DialogFragment {
    /**
     * Hooks set by the host through the setters below. They are invoked from a background thread,
     * not the UI thread.
     */
    public static abstract class SuccessCallback {
        public abstract void onSuccess();
    }
    public static abstract class FailCallback {
        public abstract void onFailure();
    }
    /**
     * Each click on the read button replaces this with a new task.
     */
    private GenericModalPOSTWSAsyncTask mTsk;

    private SuccessCallback successCallback = null;
    private FailCallback failCallback = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_message, null);

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // must precede setContentView
        dialog.setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The fragment must be created with an arguments bundle, otherwise the reads below throw
        // NullPointerException.
        final Bundle args = getArguments();
        final String remoteId = args.getString("remote_id");
        final String sentOn = args.getString("sent_on");
        final Locale currentLocale = getResources().getConfiguration().locale;
        final TimeZone tz = TimeZone.getDefault();

        // The parser reads sent_on as "yyyy-MM-dd HH:mm:ss" in the default zone, and df prints
        // day, locale month name and 24-hour time in that same zone, so the hour is not shifted.
        // If parsing fails, sentOnF stays empty and the text starts with a bare line break.
        final DateFormat df = new SimpleDateFormat("d MMMM HH:mm", currentLocale);
        df.setTimeZone(tz);
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sentOnF = "";
        try {
            sentOnF = df.format(parser.parse(sentOn));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final Long oid = args.getLong("oid");

        final TextView tv = (TextView) dialogView.findViewById(R.id.txtNewMessage);
        // The text argument is rendered as HTML, so any markup in it is interpreted.
        tv.setText(Html.fromHtml(sentOnF + "<br/>" + args.getString("text")));

        Button btnRead = (Button) dialogView.findViewById(R.id.btnMsgRead);

        // Back presses and outside touches do not close the dialog; only a successful read report
        // does.
        setCancelable(false);

        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTsk = new GenericModalPOSTWSAsyncTask(
                        NewInboundMessageDialogFragment.this.getActivity(),
                        new BaseSrvAsyncTask.OnPostExecCallback() {
                            @Override
                            public void onPostExecute(Boolean result) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result) {
                                            if (successCallback != null) {
                                                successCallback.onSuccess();
                                            }
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // On failure the dialog stays open, so the user can
                                            // press the button again.
                                            if (failCallback != null) {
                                                failCallback.onFailure();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        });

                // Produces {"MessageId":"MessageRead","TargetMessageId":remoteId}. org.json drops
                // a key whose value is null, so a missing remote_id leaves that field out.
                JSONObject msg = new JSONObject();
                try {
                    msg.put("MessageId", "MessageRead");
                    msg.put("TargetMessageId", remoteId);
                    mTsk.execute("/message/status", msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return dialog;
    }

    /**
     * The callbacks are read only when the result arrives, so they can be set any time before the
     * request finishes.
     */
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailCallback(FailCallback callback) {
        this.failCallback = callback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
