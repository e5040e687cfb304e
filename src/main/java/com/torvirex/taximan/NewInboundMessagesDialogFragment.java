/*
 * Lists all queued unread messages in a full-screen dialog, with a button that reports them all as
 * read. A click snapshots the application's unread-message queue and sends a MessagesRead request
 * with the comma-joined remote ids. On success it removes the snapshotted events from the queue,
 * sets status 3 on the matching message rows in one transaction, dismisses itself and cancels the
 * notification NOTIFICATION_ID. onActivityCreated then observes the view model's unread count and
 * refreshes the adapter that onCreateDialog created.
 */
package com.torvirex.taximan;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torvirex.lib.sync.SyncEvent;
import com.torvirex.lib.sync.UnreadMessagesQueue;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.torvirex.taximan.pojo.Message;
import com.torvirex.taximan.syncv2.MsgSyncEvent;
import com.torvirex.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewInboundMessagesDialogFragment extends DialogFragment {
    private GenericModalPOSTWSAsyncTask mTsk;

    private RecyclerView mRecyclerView;
    private BaseAppCompatActivity.MessageListAdapter mMessageListadapter;
    private RecyclerView.LayoutManager mViewManager;

    /**
     * After a successful report the notification with this id is cancelled, so it must match the
     * id under which the unread-messages notification was posted.
     */
    public static final int NOTIFICATION_ID = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_messages, null);

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // must precede setContentView
        dialog.setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        // Unlike the single-message dialog, this one fills the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final Bundle args = getArguments();
        final Locale currentLocale = getResources().getConfiguration().locale;
        final TimeZone tz = TimeZone.getDefault();

        final DateFormat df = new SimpleDateFormat("d MMMM HH:mm", currentLocale);
        df.setTimeZone(tz);
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sentOnF = "";
        try {
            sentOnF = df.format(parser.parse(""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Closing the dialog without pressing the button leaves the queue and database untouched.
        setCancelable(true);

        Button btnRead = (Button) dialogView.findViewById(R.id.btnMsgRead);

        final BaseAppCompatActivity.ViewModel model = ViewModelProviders.of(
                this,
                ViewModelProvider.Factory.newFromActivity(getActivity())
        ).get(BaseAppCompatActivity.ViewModel.class);

        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTsk = new GenericModalPOSTWSAsyncTask(
                        Application.getInstance(),
                        new BaseSrvAsyncTask.OnPostExecCallback() {
                            // Returns the placeholder list in element 0 and one remoteId string
                            // per queued event after it. For example, ids 41 and 57 give
                            // {"?,?","41","57"}, and an empty queue gives an array of length 1.
                            // Every queued event must be a MsgSyncEvent, or the cast throws
                            // ClassCastException.
                            String[] makePlaceholdersAndValues() {

                                ArrayList<String> l = new ArrayList<String>();

                                UnreadMessagesQueue sq = Application.getInstance().getUnreadMessagesQueue();
                                String[] out = new String[sq.size() + 1];

                                for (int i = 0; i < sq.size(); i++) {
                                    SyncEvent se = sq.get(i);
                                    Message msgRow = ((MsgSyncEvent)se).getRow();
                                    l.add("?");
                                    out[i+1] = msgRow.remoteId + "";
                                }

                                out[0] = StringUtils.join(l, ",");

                                return out;
                            }

                            // the messages being reported and their ids, taken when the request is made
                            private final ArrayList<SyncEvent> sent = new ArrayList<SyncEvent>(Application.getInstance().getUnreadMessagesQueue());
                            // Both fields are initialised when this callback object is constructed
                            // in the click handler. That happens before the request body below is
                            // built from the same queue.
                            private final String[] pv = makePlaceholdersAndValues();

                            @Override
                            public void onPostExecute(Boolean result) {

                                // On failure nothing changes: the queue, the rows and the dialog
                                // all stay as they were.
                                if (result) {
                                    // Only the snapshotted events are removed, so events queued
                                    // after the click remain for a later report.
                                    for (SyncEvent se : sent) {
                                        Application.getInstance().getUnreadMessagesQueue().remove(se);
                                    }

                                    DB dbHelper = Application.getInstance().getDB();
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                                    db.beginTransaction();

                                    ContentValues cv = new ContentValues();

                                    cv.put("status", 3);

                                    // With no ids the update is skipped and the transaction is
                                    // never marked successful, so endTransaction commits nothing.
                                    if (pv.length > 1) {
                                        // Each "?" is bound to one id, for example "remote_id IN
                                        // (?,?)" with {"41","57"}.
                                        db.update("message", cv, "remote_id IN (" + pv[0] + ")", Arrays.copyOfRange(pv, 1, pv.length));

                                        db.setTransactionSuccessful();
                                    }
                                    // endTransaction commits only if setTransactionSuccessful was
                                    // called above; otherwise it rolls back.
                                    db.endTransaction();

                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // cancel notification
                                    NotificationManagerCompat.from(Application.getInstance()).cancel(NOTIFICATION_ID);
                                }
                            }
                        });

                JSONObject msg = new JSONObject();
                ArrayList<Long> ids = new ArrayList<Long>();
                try {
                    msg.put("MessageId", "MessagesRead");
                    // The ids are sent as one comma-joined string, for example
                    // "TargetMessageIds":"41,57", not as a JSON array.
                    for (SyncEvent syncEvent : Application.getInstance().getUnreadMessagesQueue()) {
                        MsgSyncEvent se = ((MsgSyncEvent)syncEvent);
                        Message mr = se.getRow();
                        ids.add(mr.remoteId);
                    }

                    msg.put("TargetMessageIds", StringUtils.join(ids, ","));
                    mTsk.execute("/message/status", msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // One span with vertical orientation lays the messages out as a plain vertical list.
        mViewManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mMessageListadapter = new BaseAppCompatActivity.MessageListAdapter();

        mRecyclerView = (RecyclerView)dialogView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mViewManager);
        mRecyclerView.setAdapter(mMessageListadapter);

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle st) {
        super.onActivityCreated(st);

        final BaseAppCompatActivity.ViewModel viewModel = ViewModelProviders.of(this,
                ViewModelProvider.Factory.newFromActivity(getActivity())).get(BaseAppCompatActivity.ViewModel.class);

        // The observer is tied to this fragment's lifecycle. Null counts are ignored, and any
        // other change redraws the whole list.
        viewModel.getNumUnreadMessages().observe(NewInboundMessagesDialogFragment.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer t) {
                if (t != null) {
                    mMessageListadapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
