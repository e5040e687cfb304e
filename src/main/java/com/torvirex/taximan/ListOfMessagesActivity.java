/*
 * Shows the messages sent in the last seven days, newest first, in a ListView. Each row also
 * carries the sender's name. A nested CursorAdapter draws each row. It compares each message's
 * added_by with the user id kept in preferences to tell outbound from inbound, and it shows unread
 * inbound messages in bold. A receiver is registered in onStart and removed in onStop. While the
 * screen is started, each message-sync-completed local broadcast re-runs the query and swaps in a
 * fresh adapter.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ListOfMessagesActivity extends BaseAppCompatActivity {
    public static final String TAG = ListOfMessagesActivity.class.getSimpleName();
    /**
     * Readable database from the application's DB helper, kept in a field so the broadcast
     * receiver can run the same query again later.
     */
    private SQLiteDatabase mDB;
    private BroadcastReceiver mMessageReadBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_messages);

        ListView lv = findViewById(R.id.lstMessages);

        DB dbHelper = Application.getInstance().getDB();
        mDB = dbHelper.getReadableDatabase();
        // The LEFT JOIN keeps messages whose added_by matches no user, and for those user_name is
        // NULL. DATE() compares whole calendar days, and SQLite's 'now' is UTC. A message sent at
        // any hour on the day seven days back still passes the filter.
        Cursor cursor = mDB.rawQuery("SELECT m.*,u.name AS user_name FROM message AS m LEFT JOIN user AS u ON m.added_by=u._id WHERE DATE(m.sent_on)>=DATE('now','-7 days') ORDER BY _id DESC", new String[] {});
        CursorAdapter ca = new CursorAdapter(this, cursor);

        lv.setAdapter(ca);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Builds a new cursor and a new adapter instead of changing the data of the current one,
        // so the list is fully rebuilt on every sync broadcast.
        mMessageReadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Cursor cursor1 = mDB.rawQuery("SELECT m.*,u.name AS user_name FROM message AS m LEFT JOIN user AS u ON m.added_by=u._id WHERE DATE(m.sent_on)>=DATE('now','-7 days') ORDER BY _id DESC",
                        new String[] {});
                CursorAdapter ca1 = new CursorAdapter(ListOfMessagesActivity.this, cursor1);
                CursorAdapter old = (CursorAdapter) lv.getAdapter();
                lv.setAdapter(ca1);
                if (old != null) {
                    old.changeCursor(null);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        ListView lv = findViewById(R.id.lstMessages);
        CursorAdapter adapter = (CursorAdapter) lv.getAdapter();
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Going through LocalBroadcastManager means only in-process broadcasts with this exact
        // action string reach the receiver. It pairs with the unregister in onStop, so refreshes
        // happen only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReadBroadcastReceiver,
                new IntentFilter("com.torvirex.taximan.intent.MessageSyncCompleted"));
        // The active context is set to the Application instance, not to this activity.
        Application.getInstance().setActiveContext(Application.getInstance());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any failure while unregistering is printed rather than thrown, so onStop always
        // completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReadBroadcastReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_of_messages, menu);

        // The item's action view is replaced with a custom layout. Taps therefore go to this
        // button's listener and never reach onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.menu_list_of_messages_new_button);
        item.setActionView(R.layout.list_of_messages_new_button);
        Button btnNewMsg = item.getActionView().findViewById(R.id.btn_new_message);
        btnNewMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets an empty arguments bundle. On success nothing happens here, and
                // on failure a long toast is shown over this activity.
                NewOutboundMessageDialogFragment dialog = new NewOutboundMessageDialogFragment();

                Bundle args = new Bundle();
                Bundle extras = getIntent().getExtras();
                dialog.setArguments(args);
                dialog.setSuccessCallback(new NewOutboundMessageDialogFragment.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                    }
                });
                dialog.setFailCallback(new NewOutboundMessageDialogFragment.FailCallback() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(ListOfMessagesActivity.this, "В момента нямате връзка със системата. Моля опитайте отново.", Toast.LENGTH_LONG)
                                .show();
                    }
                });
                dialog.show(ListOfMessagesActivity.this.getFragmentManager(), "newmessagedialog");
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one message row per cursor record, with item_message as the row layout.
     */
    public static class CursorAdapter extends android.widget.CursorAdapter {
        private String mMyUserId;

        public CursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
            // Reads the current user's id from the "<package>_prefs" file, falling back to "-1"
            // when no id is stored. That case is only logged.
            mMyUserId = context.getSharedPreferences(context.getPackageName() + "_prefs", Context.MODE_PRIVATE).getString("id", "-1");
            if (mMyUserId.equals("-1")) {
                Log.d(TAG, "userId not found in preferences!");
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A closed cursor cannot be read, so the row is left as it was inflated or last bound.
            if (cursor.isClosed()) {
                return;
            }

            TextView tvBody = view.findViewById(R.id.tvBody);
            TextView tvInfo = view.findViewById(R.id.tvInfo);
            // Prefixing with "" turns a NULL column into the string "null". For example, an unread
            // message with NULL read_on gives readOn = "null".
            String text = "" + cursor.getString(cursor.getColumnIndexOrThrow("text"));
            String remoteId = "" + cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
            String sentOn = "" + cursor.getString(cursor.getColumnIndexOrThrow("sent_on"));
            String readOn = "" + cursor.getString(cursor.getColumnIndexOrThrow("read_on"));
            String addedBy = "" + cursor.getString(cursor.getColumnIndexOrThrow("added_by"));
            Date sentOnDt = null;
            Date readOnDt = null;

            // parse(String, ParsePosition) returns null instead of throwing when the text does not
            // match. The string "null" therefore yields a null Date, and the row shows no time for
            // it.
            SimpleDateFormat dtParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                sentOnDt = dtParser.parse(sentOn, new ParsePosition(0));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                readOnDt = dtParser.parse(readOn, new ParsePosition(0));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The parser above also uses the default time zone, so formatting in the same zone
            // shows the stored clock time unchanged.
            TimeZone tz = TimeZone.getDefault();

            Locale currentLocale = context.getResources().getConfiguration().locale;
            // The pattern gives the day, the full month name in the UI locale, then the 24-hour
            // time.
            DateFormat df = new SimpleDateFormat("d MMMM HH:mm", currentLocale);
            df.setTimeZone(tz);
            String sentOnDispString = "";
            if (sentOnDt != null) {
                sentOnDispString = df.format(sentOnDt);
            }

            // The ids are compared as strings. A message counts as outbound only when added_by
            // exactly equals the stored user id.
            boolean isOutbound = addedBy.equals(mMyUserId);

            String readOnDispString = "";
            tvBody.setTypeface(Typeface.create(tvBody.getTypeface(), Typeface.NORMAL));
            if (readOnDt != null) {
                readOnDispString = df.format(readOnDt);
            } else {
                // Unread inbound messages are shown in bold
                if (!isOutbound) {
                    tvBody.setTypeface(tvBody.getTypeface(), Typeface.BOLD);
                }
            }

            // An outbound row shows only a direction label. An inbound row shows a sender label
            // followed by user_name, which reads as "null" when no user matched.
            String directionStr = (isOutbound) ? "Изходящо" : "";
            String senderStr = (isOutbound) ? "" : ("От: " + cursor.getString(cursor.getColumnIndex("user_name")));

            if (text != null) {
                tvBody.setText(Html.fromHtml(text));
            }
            // Both fields go through Html.fromHtml, so markup in the message text or the sender
            // name is rendered. The info line is the label, then " / ", then the sent time.
            tvInfo.setText(Html.fromHtml(directionStr + senderStr + " / " + sentOnDispString));
        }
    }
}
