/*
 * Shows the messages of the last seven days in a RecyclerView and wires the buttons of the
 * messages screen, including a video chat invitation dialog. onActivityCreated registers a local
 * broadcast receiver and waits for the list view to be delivered, and each of these triggers
 * reloadData. reloadData reads the message and user tables on the application executor under the
 * database lock, then posts the rows to the main thread, where they replace the adapter's list.
 * The receiver is stored in syncReceiver so that onDestroyView can unregister it.
 */
package com.torvirex.taximan.orderui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.GenericModalPOSTWSAsyncTask
import com.torvirex.taximan.ListOfMessagesActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.transientdata.Holder
import com.torvirex.util.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.TimeZone

class MessagesFragment : Fragment() {
    /**
     * Log tag built from the class's simple name.
     */
    val TAG = MessagesFragment::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?,
        savedInstanceState:Bundle?):View {
        val v = inflater.inflate(R.layout.fragment_messages, container, false)
        return v
    }
    /**
     * Set in onActivityCreated and cleared in onDestroyView, so one registration is paired with
     * one unregistration per view lifetime.
     */
    private var syncReceiver: BroadcastReceiver? = null

    override fun onDestroyView()
    {
        // Local copies let the null checks hold for the call that follows.
        val receiver = syncReceiver
        val ctx = context
        if (receiver != null && ctx != null)
            // Skipped when nothing was registered, for example when no host activity was attached
            // during onActivityCreated.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
        syncReceiver = null
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState:Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        val hostActivity = activity
        // Nothing is wired when no activity is attached, so the receiver stays unregistered and
        // syncReceiver stays null.
        if (hostActivity != null) {
            // All three view models come from the same activity scope, so they are shared with
            // other fragments of the host activity.
            val model=ViewModelProviders
                .of(hostActivity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(hostActivity)).get(ViewModel::class.java)
            val tabsModel=ViewModelProviders
                .of(hostActivity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(hostActivity)).get(DashboardTabsFragment.ViewModel::class.java)
            val dashModel=ViewModelProviders
                .of(hostActivity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(hostActivity)).get(
                    DashboardActivity.ViewModel::class.java)
            //1) register to messages sync completion event

            val br=object : BroadcastReceiver() {
                // Each sync completion broadcast rebuilds the list from the database.
                override fun onReceive(context:Context, intent:Intent) {
                    reloadData()
                    reloadData()
                }
            }
            Util.findViewByIdWithPolling(this, R.id.lstMessages, object : Util.SimpleResultCallback<RecyclerView, Fragment> {
                // The view is kept in rvMessages before reloadData runs, because the posted part
                // of reloadData reads that field.
                override fun onResult(lv: RecyclerView, f: Fragment) {
                    rvMessages = lv
                    reloadData()
                    lv.layoutManager=MessagesFragmentOnActivityCreatedOnResultClosure1x1x1()
                    lv.adapter=adapter
                }
                override fun onFinished() {
                }

            })

            // Listens only for the sync completion action on the local broadcast manager, so
            // broadcasts from other apps never reach this receiver.
            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(br, IntentFilter(
                "com.torvirex.taximan.intent.MessageSyncCompleted"
            ))
            syncReceiver = br

            Util.findViewByIdWithPolling(this, R.id.btnNewMessage, MessagesFragmentOnActivityCreatedClosure1x2(dashModel,this,hostActivity!!))
            Util.findViewByIdWithPolling(this, R.id.btnRead, MessagesFragmentOnActivityCreatedClosure1x3(tabsModel,this,hostActivity!!))

            Application.getInstance()
            Util.findViewByIdWithPolling(this, R.id.btnVideochat, object : Util.SimpleResultCallback<Button, Fragment> {
                override fun onResult(b: Button, f: Fragment) {
                    // On API 23 and above a click opens the participant dialog; on older versions
                    // the first click hides the button instead.
                    b.setOnClickListener (View.OnClickListener {
                        //video chat button click
                        if(Build.VERSION.SDK_INT>=23) {
                            // activity?.let gives null when the fragment has been detached, and in
                            // that case no dialog is built or shown.
                            val ADialog = activity?.let { dialogActivity ->
                                val builder = AlertDialog.Builder(dialogActivity)
                                val inflater = requireActivity().layoutInflater;
                                val participants = java.util.ArrayList<Long>()
                                val participantNames = java.util.ArrayList<String>()
                                // The dropdown choices come from the regions JSON held in Holder;
                                // if it is not loaded yet, the dropdown is empty.
                                val result=Holder.regions.value
                                if (result != null) {
                                    val regionsData = result.getJSONArray("data")
                                    for (regionIdx in 0 until regionsData.length()) {
                                        // Each region carries its vehicles as one string, with
                                        // records separated by semicolons and fields by commas.
                                        val selectedRegionIdStr = "" + regionsData.getJSONObject(regionIdx)
                                            .getString("vehicles")
                                        // Regions with an empty vehicles string add no names.
                                        if (selectedRegionIdStr.length > 0) {
                                            val vehicles =
                                                selectedRegionIdStr.split(";")
                                            var i = 0
                                            for (vehicle in vehicles) {
                                                i++
                                                val fields = vehicle.split(",")
                                                // Keeps -1 when the first field is not a number, so
                                                // a malformed id does not stop the loop.
                                                var id = -1.toLong()
                                                try {
                                                    id = ("" + fields[0]).toLong()
                                                } catch (ex: NumberFormatException) {
                                                }
                                                // Reading index 8 needs at least nine
                                                // comma-separated fields, and the coordinate and
                                                // timestamp fields must parse as numbers, or these
                                                // lines throw.
                                                val model = fields[1]
                                                val name = fields[2]
                                                val number = fields[3]
                                                val latitude = fields[4].toInt()
                                                val longitude = fields[5].toInt()
                                                val timestamp = fields[6].toLong()
                                                val details = fields[7]
                                                val gpsid = fields[8]

                                                // Only the third field, the name, is offered in the
                                                // dropdown.
                                                participantNames.add("" + name)
                                            }
                                        }
                                    }
                                }
                                val dialogView = inflater.inflate(R.layout.videochat_participant_selection, null)
                                builder.setView(dialogView)
                                // the participants field is the second child of the dialog layout
                                val participantsView = (dialogView as ViewGroup).getChildAt(1) as MultiAutoCompleteTextView
                                // Adapter for the suggestion dropdown, filled with the collected
                                // vehicle names.
                                val participantsAdapter = ArrayAdapter(dialogActivity,
                                    android.R.layout.simple_dropdown_item_1line, participantNames.toTypedArray())
                                // CommaTokenizer lets the user pick several names, and a comma
                                // separates each one from the next.
                                participantsView.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())
                                participantsView.setAdapter(participantsAdapter)
                                builder.setPositiveButton(R.string.ok,
                                    DialogInterface.OnClickListener
                                    { dialog, id ->
                                        val tsk:GenericModalPOSTWSAsyncTask = GenericModalPOSTWSAsyncTask(
                                            Application.getInstance(),
                                            MessagesFragmentOnActivityCreatedOnResultAlertDialogTskClosure1x4x1x1x2x1x1())

                                        // The async task takes its arguments as varargs: the first
                                        // is the endpoint path and the second is the JSON request
                                        // body.
                                        val q = arrayOfNulls<String>(2)
                                        q[0] = "/videochat/"
                                        val json=JSONObject()
                                        val participantsTV=participantsView.text
                                        // Splitting on commas and joining with commas again keeps
                                        // the names in order, along with any spaces the tokenizer
                                        // added after each comma.
                                        val participantsArray:List<String> =
                                            participantsTV.split(",")
                                        try {
                                            json.put("MessageId", "InitiateVideochat")
                                            json.put("Participants", StringUtils.join(participantsArray, ","))
                                            q[1] = json.toString()
                                            // The request is sent only if both JSON puts succeed;
                                            // a JSONException is printed and nothing is sent.
                                            tsk.execute(*q)
                                        } catch (e1: JSONException) {
                                            e1.printStackTrace()
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel,
                                            DialogInterface.OnClickListener { dialog, id ->
                                            })
                                // Create the AlertDialog object and return it
                                builder.create()
                            }
                            // show is called only when a dialog was actually created.
                            if(ADialog!=null){
                                ADialog.show()
                            }
                        }
                        else
                            b.visibility=View.GONE
                    })
                }

                override fun onFinished() {
                }

            })
        }
    }

    class ViewModel
        : androidx.lifecycle.ViewModel(),
        ViewModelInitializable
    {
        // Holds a nullable cursor adapter; this view model's initialize does no setup work.
        val ca = MutableLiveData<ListOfMessagesActivity.CursorAdapter?>()

        override fun initialize(activity: Activity)
        {
            return
        }
    }

    /**
     * Each reload replaces the whole dataSet list rather than changing items in place.
     */
    class Adapter(var dataSet:ArrayList<MessagesFragment.Adapter.Item> = ArrayList<MessagesFragment.Adapter.Item>())
        : RecyclerView.Adapter<MessagesFragment.Adapter.ViewHolder>()
    {
        /**
         * A row as built by reloadData: text, sent time and read time are empty strings when the
         * database holds null, and title may stay null.
         */
        data class Item(var text:String="",var title:String?=null,
                            var userName:String="",
                        var sentOn:String="",var readOn:String="",var addedBy:Long=0)

        class ViewHolder(view:View) : RecyclerView.ViewHolder(view)
        {
            val tvBody:TextView
            val tvInfo:TextView
            val tvTitle:TextView
            init {
                tvBody=view.findViewById(R.id.tvBody)
                tvInfo=view.findViewById(R.id.tvInfo)
                tvTitle=view.findViewById(R.id.tvTitle)
            }
        }
        /**
         * Uses the fragment's class name, so adapter logs share the fragment's tag.
         */
        private val TAG = MessagesFragment::class.simpleName
        private lateinit var mMyUserId:String
        init
        {
            val app=Application.getInstance()
            // Reads the current user's id from the app's private preferences, or "-1" when none is
            // stored, so that rows can be marked outbound.
            val preferences = app.getSharedPreferences(app.getPackageName()+"_prefs", Context.MODE_PRIVATE)
            mMyUserId = preferences.getString("id", "-1").toString()
        }

        override fun onCreateViewHolder(viewGroup:ViewGroup, viewType:Int):MessagesFragment.Adapter.ViewHolder
        {
            val view=LayoutInflater.from(viewGroup.context).inflate(R.layout.item_message, viewGroup, false)

            return MessagesFragment.Adapter.ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder:MessagesFragment.Adapter.ViewHolder, position:Int)
        {
            // Every field is read from the row at this position for each bind.
            val sentOnStr=dataSet[position].sentOn
            val readOnStr=dataSet[position].readOn
            val userName=dataSet[position].userName
            val _addedBy=dataSet[position].addedBy
            val addedBy=_addedBy.toString()
            val text=dataSet[position].text
            val title=dataSet[position].title
            // Database timestamps are expected as year-month-day hours:minutes:seconds.
            val dtParser=SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var sentOn:java.util.Date?=null
            var readOn:java.util.Date?=null
            try {
                // The ParsePosition overload returns null instead of throwing when the text does
                // not parse, so an empty read time gives readOn = null.
                sentOn=dtParser.parse(sentOnStr,ParsePosition(0))
            }
            catch (ex:NullPointerException) {
                ex.printStackTrace()
            }
            try {
                readOn=dtParser.parse(readOnStr,ParsePosition(0))
            }
            catch (ex:NullPointerException) {
                ex.printStackTrace()
            }
            val tz=TimeZone.getDefault()
            val currentLocale = Application.getInstance().getResources().getConfiguration().locale
            // Shows the day, the month name in the app's locale and the time, in the device's time
            // zone.
            val df: DateFormat = SimpleDateFormat("d MMMM HH:mm", currentLocale)
            df.timeZone = tz
            var sentOnDispString=""
            if(sentOn!=null)
                sentOnDispString=df.format(sentOn)
            // Compares as strings: an addedBy of 42 becomes "42" and matches only a stored id of
            // "42".
            val isOutbound=addedBy==mMyUserId
            // The plain typeface is restored first so that a recycled holder does not keep bold
            // text from a previous row.
            viewHolder.tvBody.setTypeface(Typeface.create(viewHolder.tvBody.typeface,Typeface.NORMAL));
            if (readOn != null) {
                viewHolder.tvBody.setTypeface(viewHolder.tvBody.typeface, Typeface.NORMAL);
            }
            else if(isOutbound==false)
                viewHolder.tvBody.setTypeface(viewHolder.tvBody.typeface, Typeface.BOLD);
            Log.d(TAG, "onBindViewHolder: "+text+", "+readOn+", "+position)
            var directionStr=""
            var senderStr=""
            if(isOutbound) {
                // Outgoing messages get a direction prefix and no sender name.
                directionStr = "Изходящо / "
            }

            if(isOutbound==false) {
                if(userName!=null)
                    // Incoming messages name their sender; an unknown user has an empty name here.
                    senderStr = "От: $userName / ";
            }

            if(text!=null)
                // Body, info line and title are rendered as HTML.
                viewHolder.tvBody.text=Html.fromHtml(text)
            viewHolder.tvInfo.text=Html.fromHtml(directionStr+senderStr+" "+sentOnDispString)
            // The title view is shown only for a non-empty title.
            if(title!=null && title.length>0) {
                val tvTitle=viewHolder.tvTitle
                if (tvTitle != null) {
                    tvTitle.text=Html.fromHtml(title)
                    tvTitle.visibility=View.VISIBLE
                }
            }
        }

        override fun getItemCount() = dataSet.size
    }

    val adapter= Adapter()
    lateinit var rvMessages:RecyclerView
    /**
     * Reads the database on the application executor and then swaps the rows into the adapter on
     * the main thread.
     */
    fun reloadData()
    {
        val app=Application.getInstance()
        val mainHandler=Handler(Looper.getMainLooper())
        // Each call fills its own new list, so rows being read are never visible to the adapter
        // until the main-thread post.
        val dataSet= ArrayList<MessagesFragment.Adapter.Item>()
        app.executor.execute {
            // The lock is released in the outer finally, after the cursor and the database have
            // been closed, even when the query throws.
            app.database.acquireLock()
            try
            {
                val db=app.db.readableDatabase
                try {
                // Keeps messages whose sent date is within the last seven days, newest id first;
                // the LEFT JOIN keeps a message whose sender is not in the user table, with a null
                // user_name.
                val cursor=db.rawQuery("SELECT m.*,u.name AS user_name FROM message AS m LEFT JOIN user AS u ON m.added_by=u._id WHERE DATE(m.sent_on)>=DATE('now','-7 days') ORDER BY _id DESC", arrayOf<String>())
                try {
                if (cursor!=null && cursor.moveToFirst()) {
                    do {
                        var text = cursor.getString(cursor.getColumnIndex("text"))
                        if (text == null)
                            text = ""
                        var title=cursor.getString(cursor.getColumnIndex("title"))
                        var sentOn = cursor.getString(cursor.getColumnIndex("sent_on"))
                        if (sentOn == null)
                            sentOn = ""
                        var remoteId = cursor.getString(cursor.getColumnIndex("remote_id"))
                        // getLong gives 0 for a null added_by, the same as the Item default.
                        var addedBy=cursor.getLong(cursor.getColumnIndex("added_by"))
                        var readOn=cursor.getString(cursor.getColumnIndex("read_on"))
                        if (readOn == null)
                            readOn = ""
                        // The joined sender name; null becomes an empty string.
                        var userName=cursor.getString(cursor.getColumnIndex("user_name"))
                        if(userName==null)
                            userName=""

                        val item = MessagesFragment.Adapter.Item(text,title,userName!!,sentOn!!,readOn,addedBy)
                        dataSet.add(item)
                    } while (cursor.moveToNext())
                }
                } finally {
                    cursor?.close()
                }
                } finally {
                    db.close()
                }
            }
            finally {
                app.database.releaseLock()
            }

            // View changes must happen on the main thread, so the swap is posted to the main
            // looper.
            mainHandler.post {
                adapter.dataSet=dataSet
                // Detaching and reattaching the adapter and the same layout manager makes the
                // RecyclerView lay out its rows again with the new list.
                val oldlm=rvMessages.layoutManager
                rvMessages.adapter=null
                rvMessages.layoutManager=null
                rvMessages.adapter=adapter
                rvMessages.layoutManager=oldlm
                adapter.notifyDataSetChanged()
            }
        }
    }
}
