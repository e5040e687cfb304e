/*
 * Syncs the local message table with a server message log. execute() starts a thread that rebuilds
 * the unread queue, reads the stored message_version setting under the app database lock, and then
 * sends a MessageSync request carrying that version to "/message/syncv2" through the parent's
 * execute. onPostExecute starts another thread that runs the parent's handler and, on success,
 * passes work to the STP executor. That work, under the same lock and in one transaction, applies
 * the response's insert, update and delete operations, stores the new version, adds users,
 * rebuilds the unread queue and may post a notification. The unread queue and the message_version
 * setting are the state both paths share.
 */
package com.torvirex.taximan;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.pojo.Message;
import com.torvirex.taximan.syncv2.MsgSyncEvent;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSyncWSAsyncTask extends RetryableWSAsyncTask {
    public final static String TAG = MessageSyncWSAsyncTask.class.getSimpleName();

    /**
     * Set by execute() to the thread that builds and sends the request.
     */
    private Thread mExecThread;

    private Thread mPostExecThread;

    /**
     * Lazily created singleton subclass of ext.Lock; getInstance is synchronized on the class and
     * the constructor is private, so at most one instance exists.
     */
    public static class Lock extends ext.Lock {
        private Lock() { }

        private static Lock sInstance;
        public static synchronized Lock getInstance() {
            if (sInstance == null) {
                sInstance = new Lock();
            }
            return sInstance;
        }
    }

    public MessageSyncWSAsyncTask(Context ctx, int maxRetries) {
        super(ctx, maxRetries);
    }

    public MessageSyncWSAsyncTask(Context ctx, int maxRetries, BaseSrvAsyncTask.OnPostExecCallback cb) {
        super(ctx, maxRetries, cb);
    }

    public void execute() {
        mExecThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If the setting row is missing, msg stays empty and the request body is sent as
                // "{}".
                JSONObject msg = new JSONObject();

                // Paired with releaseLock in the finally block, so the lock is released even if a
                // query throws.
                Application.getInstance().getDatabase().acquireLock();
                try {
                    DB dbHelper = Application.getInstance().getDB();
                    SQLiteDatabase qdb = dbHelper.getReadableDatabase();

                    // Rebuilds the unread queue from local data before asking the server for
                    // changes.
                    handleUnresolvedMessages(qdb);

                    Cursor rs1 = qdb.rawQuery("SELECT value FROM setting WHERE name='message_version'", null);

                    if (rs1 != null && rs1.moveToFirst()) {
                        String myVersionStr = rs1.getString(0);
                        // A non-numeric stored value is logged and leaves myVersion at 0, so the
                        // request reports version 0.
                        int myVersion = 0;
                        try {
                            myVersion = Integer.parseInt(myVersionStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        try {
                            msg.put("MessageId", "MessageSync");
                            msg.put("MyVersion", myVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "DB Error! Failed to select message_version from settings");
                    }

                    rs1.close();
                    qdb.close();
                } finally {
                    Application.getInstance().getDatabase().releaseLock();
                }

                // The request is sent only after the database lock is released, so the lock is not
                // held while the request is issued.
                MessageSyncWSAsyncTask.super.execute("/message/syncv2", msg.toString());
            }
        });
        mExecThread.start();
    }

    /**
     * Clears the shared unread queue and refills it with messages whose status is 0, 1 or 2, that
     * were not added by the current user, and whose sent_on date is within the last 7 days of
     * SQLite's current UTC date. The caller supplies an open database and closes it afterwards. In
     * the post-exec path this runs inside the open transaction, so it sees rows that are not yet
     * committed.
     */
    static void handleUnresolvedMessages(SQLiteDatabase qdb) {
        String userId = Application.getInstance().getSharedPreferences(
                Application.getInstance().getPackageName() + "_prefs", Context.MODE_PRIVATE
        ).getString("id", "-1");
        // A missing id is only logged. The query then excludes added_by -1, which keeps messages
        // from every real user.
        if (userId.equals("-1")) {
            Log.d(TAG, "userId not found in preferences!");
        }

        /**
         * Rebuild the unread messages queue from the database
         * and post a broadcast if unread messages are found.
         */
        Application.getInstance().getUnreadMessagesQueue().clear();

        Cursor rs1 = qdb.rawQuery(
                "SELECT _id,remote_id,added_by,text,sent_on FROM message WHERE status>-1 AND status<3 AND added_by!=? AND DATE(sent_on)>=DATE('now','-7 days')",
                new String[]{"" + userId});

        if (rs1 != null) {
            // The NewMessage broadcast is limited to this package and goes out before the queue is
            // refilled below.
            if (rs1.getCount() > 0) {
                Intent bi = new Intent("com.torvirex.taximan.intent.NewMessage");
                bi.setPackage(Application.getInstance().getPackageName());
                Application.getInstance().sendBroadcast(bi);
            }

            if (rs1.moveToFirst()) {
                do {
                    long lastInsertId = rs1.getLong(0);

                    Message mr = new Message();

                    mr.rowId = lastInsertId;
                    mr.remoteId = rs1.getLong(rs1.getColumnIndex("remote_id"));
                    mr.addedBy = rs1.getLong(rs1.getColumnIndex("added_by"));
                    mr.text = rs1.getString(rs1.getColumnIndex("text"));
                    mr.sentOn = rs1.getString(rs1.getColumnIndex("sent_on"));

                    MsgSyncEvent ev = new MsgSyncEvent(mr, lastInsertId);
                    // addFirst puts each row at the head, so the queue ends up in the reverse of
                    // cursor order.
                    Application.getInstance().getUnreadMessagesQueue().addFirst(ev);
                } while(rs1.moveToNext());
            }
        }

        rs1.close();
    }

    /**
     * Moves the work off the calling thread. The parent's onPostExecute runs first on the new
     * thread, and the database work then runs on a third thread from the STP executor.
     */
    @Override
    public void onPostExecute(final Boolean result) {
        mPostExecThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MessageSyncWSAsyncTask.super.onPostExecute(result);

                // On failure nothing else happens, and no MessageSyncCompleted broadcast is sent.
                if (result) {
                    Application.getInstance().getSTPExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Application.getInstance().getDatabase().acquireLock();
                            try {
                                DB dbHelper = Application.getInstance().getDB();
                                SQLiteDatabase qdb = dbHelper.getWritableDatabase();

                                JSONArray messageLogEntries = null;
                                int ln = 0, msgVersion = 0, rowsInserted = 0;
                                JSONObject respJson;

                                // Every write below happens in this transaction. It commits only
                                // if setTransactionSuccessful is reached, and each exit path calls
                                // endTransaction and closes the handle.
                                qdb.beginTransaction();
                                int myVersion = 0;

                                // Rereads the stored version at apply time rather than reusing the
                                // value that was sent.
                                Cursor rs1 = qdb.rawQuery("SELECT value FROM setting WHERE name='message_version'", null);
                                if (rs1 != null && rs1.moveToFirst()) {
                                    myVersion = rs1.getInt(rs1.getColumnIndex("value"));
                                } else {
                                    rs1.close();
                                    qdb.endTransaction();
                                    qdb.close();
                                    return;
                                }
                                rs1.close();

                                respJson = getResponseJson();
                                try {
                                    // Expects Log.Message.Entries and Log.Message.LastVersion. A
                                    // missing key, or a null response, falls into the catch, which
                                    // rolls back and broadcasts completion.
                                    messageLogEntries = respJson.getJSONObject("Log").getJSONObject("Message").getJSONArray("Entries");
                                    ln = messageLogEntries.length();
                                    msgVersion = respJson.getJSONObject("Log").getJSONObject("Message").getInt("LastVersion");
                                } catch (Throwable e) {
                                    e.printStackTrace();

                                    Log.d(TAG, "Released messagesync lock");
                                    qdb.endTransaction();
                                    qdb.close();

                                    Intent i = new Intent("com.torvirex.taximan.intent.MessageSyncCompleted");
                                    i.setPackage(Application.getInstance().getPackageName());
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                                    return;
                                }

                                // The log is applied only if the server version is newer. For
                                // example, stored 12 with LastVersion 12 writes nothing and just
                                // broadcasts completion.
                                if (myVersion >= msgVersion) {
                                    Log.d(TAG, "Released messagesync lock");
                                    qdb.endTransaction();
                                    qdb.close();

                                    Intent i = new Intent("com.torvirex.taximan.intent.MessageSyncCompleted");
                                    i.setPackage(Application.getInstance().getPackageName());
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                                    return;
                                }

                                try {
                                    for (int i = 0; i < ln; i++) {
                                        JSONObject msgLogEntry = messageLogEntries.getJSONObject(i);
                                        // Each entry holds an Operations array. Each operation
                                        // carries Inf.operation, Inf.message_id and an optional
                                        // Val object.
                                        JSONArray operations = msgLogEntry.getJSONArray("Operations");
                                        for (int j = 0; j < operations.length(); j++) {
                                            JSONObject operation = operations.getJSONObject(j);

                                            int operationCode = operation.getJSONObject("Inf").getInt("operation");

                                            ContentValues values = new ContentValues();

                                            int status = -1;

                                            // Each key in Val is used as a column name and its
                                            // value is stored as a string. A status key is also
                                            // parsed, so the insert branch can tell whether the
                                            // row is unread.
                                            if (operation.has("Val")) {
                                                try {
                                                    JSONObject o = operation.getJSONObject("Val");
                                                    Iterator<String> i2 = o.keys();
                                                    while (i2.hasNext()) {
                                                        String k = i2.next();
                                                        String v = o.getString(k);

                                                        values.put(k, v);
                                                        if (k.equals("status")) {
                                                            try {
                                                                status = Integer.parseInt(v);
                                                            } catch (NumberFormatException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // keep whatever values were read so far
                                                }
                                            }

                                            String messageId = operation.getJSONObject("Inf").getString("message_id");

                                            // Code 1 inserts with remote_id set to message_id,
                                            // code 2 updates rows matching that remote_id, code 3
                                            // deletes them, and any other code is skipped.
                                            switch (operationCode) {
                                                case 1: {
                                                    values.put("remote_id", messageId);
                                                    long lastInsertId = qdb.insert("message", null, values);
                                                    if (lastInsertId == -1) {
                                                        Log.d(TAG, "Failed to insert into message" + values);
                                                    } else {
                                                        // Counts only inserts whose status falls in the same
                                                        // 0–2 range the unread query uses. A Val without
                                                        // status leaves status at -1, so that insert is not
                                                        // counted.
                                                        if (status > -1 && status < 3) {
                                                            ++rowsInserted;
                                                        }
                                                    }

                                                    break;
                                                }
                                                case 2: {
                                                    // UPDATE
                                                    try {
                                                        // An update with no values is skipped, because
                                                        // Android rejects empty ContentValues.
                                                        if (values.size() > 0) {
                                                            qdb.update("message", values, "remote_id=?", new String[]{messageId});
                                                        }
                                                    } catch (SQLiteException e) {
                                                        e.printStackTrace();
                                                    }

                                                    break;
                                                }
                                                case 3: {
                                                    // DELETE
                                                    try {
                                                        int numrows = qdb.delete("message", "remote_id=?", new String[]{messageId});
                                                        Log.d(TAG, "" + numrows);
                                                    } catch (SQLiteException e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                }
                                                default:
                                            }
                                        }
                                    }

                                    // The version advances only if at least one entry arrived. A
                                    // newer LastVersion with an empty Entries array leaves the
                                    // stored version unchanged.
                                    if (ln > 0) {
                                        qdb.execSQL("UPDATE setting SET \"value\"=" + msgVersion + " WHERE name='message_version'");
                                    }

                                    // Users maps ids to objects with a name. Conflicts are
                                    // ignored, so existing users keep their stored names. A
                                    // missing Users object is skipped silently.
                                    Iterator<String> i3 = null;
                                    try {
                                        i3 = respJson.getJSONObject("Users").keys();
                                        while (i3.hasNext()) {
                                            String k = i3.next();
                                            String v = respJson.getJSONObject("Users").getJSONObject(k).getString("name");
                                            ContentValues cvUser = new ContentValues();
                                            cvUser.put("_id", k);
                                            cvUser.put("name", v);
                                            try {
                                                long insUserId = qdb.insertWithOnConflict("user", null, cvUser, SQLiteDatabase.CONFLICT_IGNORE);
                                                if (insUserId == -1) {
                                                    Log.d(TAG, "Failed to insert user " + cvUser);
                                                }
                                            } catch (SQLiteException e) {
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }

                                    // Marked successful before the queue rebuild, so a failure
                                    // after this point still commits the applied changes.
                                    qdb.setTransactionSuccessful();

                                    handleUnresolvedMessages(qdb);

                                    int numNew = Application.getInstance().getUnreadMessagesQueue().size();
                                    // Notifies only when this sync inserted an unread-range row
                                    // and the rebuilt queue is not empty. For example, 1 inserted
                                    // row with 4 queued gives a title counting 4.
                                    if (rowsInserted > 0 && numNew > 0) {
                                        Application.getInstance().unlockScreen();
                                        // The notification is built and posted on the main thread
                                        // through mainHandler.
                                        mainHandler.post(() -> {
                                            NotificationCompat.Builder nb = new NotificationCompat.Builder(Application.getInstance(), "com.torvirex.taximan.app.cl14.notification");
                                            nb.setSmallIcon(R.mipmap.ic_launcher);
                                            Intent intent = new Intent(Application.getInstance(), DashboardActivity.class);
                                            PendingIntent pendingIntent = PendingIntent.getActivity(Application.getInstance(), 0 /* request code */, intent, PendingIntent.FLAG_IMMUTABLE /* flags */);
                                            ApplicationInfo ai = Application.getInstance().getApplicationInfo();
                                            int stringId = ai.labelRes;
                                            String appLabel;
                                            try {
                                                // When labelRes is 0, the non-localized label is
                                                // used without the ": " suffix. Any failure leaves
                                                // the label empty.
                                                appLabel = (stringId == 0 ? ai.nonLocalizedLabel.toString() : Application.getInstance().getString(stringId) + ": ");
                                            } catch (Throwable e) {
                                                appLabel = "";
                                            }

                                            // Uses the singular form when numNew is 1 and the
                                            // plural form otherwise.
                                            String txt = (numNew == 1 ? "Имате " + numNew + " ново съобщение" : "Имате " + numNew + " нови съобщения");
                                            nb.setContentTitle(txt);
                                            nb.setTicker(appLabel + txt);
                                            nb.setContentIntent(pendingIntent);
                                            nb.setPriority(NotificationCompat.PRIORITY_HIGH)
                                                    .setAutoCancel(true); // notification dismiss after click
                                            nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                                            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            nb.setSound(sound);
                                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(Application.getInstance());
                                            nb.setVibrate(new long[0]);
                                            // The fixed id 2 makes each new notification replace
                                            // the previous one.
                                            notificationManager.notify(2, nb.build());
                                        });
                                    }
                                } catch (Throwable e) {
                                    // An exception before setTransactionSuccessful makes the
                                    // endTransaction below roll back all operations from this
                                    // response.
                                    e.printStackTrace();
                                }

                                // Normal exit: ends the transaction, closes the handle and tells
                                // local listeners that the sync finished.
                                Log.d(TAG, "Released messagesync lock");
                                qdb.endTransaction();
                                qdb.close();

                                Intent i = new Intent("com.torvirex.taximan.intent.MessageSyncCompleted");
                                i.setPackage(Application.getInstance().getPackageName());
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                            } finally {
                                // Runs on every path, including the early returns, so the database
                                // lock is never left held.
                                Application.getInstance().getDatabase().releaseLock();
                            }
                        }
                    });
                }
            }
        });
        mPostExecThread.start();
    }

    /**
     * Bound to the main looper when the task is constructed, so UI work can be posted from the
     * worker threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
