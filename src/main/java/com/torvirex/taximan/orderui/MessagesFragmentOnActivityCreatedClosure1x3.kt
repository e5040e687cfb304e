/*
 * Sets up the mark-as-read button for messages. The button is visible only while the tab ViewModel
 * reports unread messages. Each click gathers the remote ids of unread messages from the local
 * database on a background executor, under the application's database lock. It then hands a
 * "MessagesRead" JSON body for /message/status to the request task on the main looper. On success
 * it cancels notification 2 and starts a message sync; if the button lookup finds no view,
 * onFinished only logs it.
 */
package com.torvirex.taximan.orderui

import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.torvirex.lib.sync.SyncEvent
import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseSrvAsyncTask
import com.torvirex.taximan.GenericModalPOSTWSAsyncTask
import com.torvirex.taximan.MessageSyncWSAsyncTask
import com.torvirex.taximan.pojo.Message
import com.torvirex.taximan.syncv2.MsgSyncEvent
import com.torvirex.util.StringUtils
import org.json.JSONException
import org.json.JSONObject

class MessagesFragmentOnActivityCreatedClosure1x3 (
    private val vmTabs: DashboardTabsFragment.ViewModel,
    private val messagesFragment: MessagesFragment,
    private val activity: FragmentActivity): Util.SimpleResultCallback<View, Fragment> {

    override fun onResult(btnRead: View, f: Fragment) {
        // It is assigned in the click listener before the background work is queued, so the
        // runnable never reads it uninitialized.
        lateinit var mTsk: GenericModalPOSTWSAsyncTask
        try {
            // viewLifecycleOwner throws IllegalStateException when the fragment has no view; then
            // the failure is only logged, the visibility is not bound, and the click handler is
            // still set.
            vmTabs.numUnreadMsgs.observe(
                messagesFragment.viewLifecycleOwner,
                Observer { t ->
                    t?.let {
                        // A null count hides the button just as 0 does; a count of 3 shows it.
                        btnRead.setVisibility(
                            if (it > 0) View.VISIBLE else View.GONE
                        )
                    } ?: btnRead.setVisibility(View.GONE)
                })
        }
        catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        btnRead.bringToFront()
        btnRead.setOnClickListener {

            mTsk = GenericModalPOSTWSAsyncTask(activity, object: BaseSrvAsyncTask.OnPostExecCallback(){
                fun makePlaceholdersAndValues(): Array<String?> {
                    val l: MutableList<String?> = ArrayList()
                    val sq = Application.getInstance().getUnreadMessagesQueue()
                    val out = arrayOfNulls<String>(sq.size + 1)
                    val size1: Int = sq.size
                    run {
                        var i = 0
                        while (i < size1) {
                            val se: SyncEvent? = sq.get(i)
                            val msgRow: Message =
                                (se as MsgSyncEvent).getRow()
                            l.add("?")
                            out[i + 1] = "" + msgRow.remoteId
                            ++i
                        }
                    }
                    out[0] = StringUtils.join(l, ",")
                    return out
                }
                public override fun onPostExecute(result: Boolean) {
                    // A false result does nothing; true cancels the notification with id 2 and
                    // starts a new sync task.
                    if (result) {
                        val notificationManager: NotificationManagerCompat =
                            NotificationManagerCompat.from(Application.getInstance())
                        notificationManager.cancel(2)
                        MessageSyncWSAsyncTask(Application.getInstance(), 2).execute()
                    }
                }
            }
            )
            val executor = Application.getInstance().getExecutor()
            executor.execute(Runnable {
                val msg = JSONObject()
                val ids = ArrayList<Long>()
                // Released in finally, so a failing query cannot leave the lock held; the JSON
                // body is built after release.
                Application.getInstance().getDatabase().acquireLock()
                try {
                    val dbHelper = Application.getInstance().getDB()
                    val db = dbHelper.readableDatabase
                    val rs: Cursor? =
                        db.rawQuery("SELECT remote_id FROM message WHERE read_on IS NULL OR LENGTH(read_on)=0", null)
                    // A null cursor and an empty result both only log, and the request is still
                    // sent with an empty id list.
                    if (rs != null && rs.moveToFirst()) {
                        do {
                            val remoteId = rs.getLong(rs.getColumnIndex("remote_id"))
                            ids.add(remoteId)
                        } while (rs.moveToNext())
                    } else {
                        Log.d(messagesFragment.TAG, "DB Error! Failed to select from message")
                    }
                    rs?.close()
                    db.close()
                } finally {
                    Application.getInstance().getDatabase().releaseLock()
                }
                try {
                    msg.put("MessageId", "MessagesRead")
                    // Ids are joined with commas, e.g. 12, 15 and 40 give "12,15,40".
                    msg.put("TargetMessageIds", StringUtils.join(ids, ","))
                    val h = Handler(Looper.getMainLooper())
                    // The task runs from the main looper rather than the executor thread, with the
                    // path and the JSON body as its two string arguments.
                    h.post(Runnable {
                        mTsk.execute(*arrayOf("/message/status", msg.toString()))
                    })
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            )
        }
    }

    override fun onFinished() {
        Log.d(messagesFragment.TAG, "No view found for btnRead")
    }
}
