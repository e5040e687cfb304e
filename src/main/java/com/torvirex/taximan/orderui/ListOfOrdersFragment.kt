/*
 * Shows the locally stored orders in a list, newest first, and opens a details screen for a chosen
 * order. It takes an activity-scoped ViewModel, polls for the list view, and observes the
 * ViewModel's adapter LiveData so that each published adapter is set on the list. A background
 * task queries the orders table, wraps the cursor in the nested adapter and publishes it on the
 * main thread, closing the cursor of the adapter it replaces. When the ViewModel is cleared, it
 * closes the cursor of the adapter it holds last.
 */
package com.torvirex.taximan.orderui

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.string.StringMaps
import java.text.SimpleDateFormat

class ListOfOrdersFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_list_of_orders, container, false)
        return v
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity: FragmentActivity? = activity
        activity?.let {ca->
            val model = ViewModelProviders.of(ca, ViewModelProvider.Factory.newFromActivity(ca)).get(ViewModel::class.java)
            Util.findViewByIdWithPolling<ListView, Fragment>(
                this,
                R.id.lstOrders,
                object : Util.SimpleResultCallback<ListView, Fragment> {
                    public override fun onResult(lv: ListView, f: Fragment) {
                        // The observer is tied to the view lifecycle, so it is removed with the
                        // view; null values are skipped and the current adapter stays.
                        model.ca.observe(
                            viewLifecycleOwner,
                            Observer { t ->
                                t?.let { lv.setAdapter(it) }
                            })
                        val executor = Application.getInstance().getExecutor()
                        // The query and the cursor are made off the main thread; only the swap
                        // goes back to the UI thread, because LiveData.setValue must run on the
                        // main thread.
                        executor.execute(Runnable {
                            val mDB = Application.getInstance().getDB().getReadableDatabase()
                            val cursor = mDB.rawQuery(
                                "SELECT * FROM orders ORDER BY ts DESC",
                                arrayOf<String>()
                            )
                            // Flags 0 register no content observer and turn off auto-requery, so
                            // the list shows the orders as they were at query time until the query
                            // runs again.
                            val adapter = CursorAdapter(
                                ca, cursor
                            )
                            ca.runOnUiThread {
                                val old = model.ca.value
                                // Publishing first hands the new adapter to active observers
                                // before the old cursor is closed; the identity check keeps a
                                // re-published adapter from closing its own cursor.
                                model.ca.value = adapter
                                if (old != null && old !== adapter) old.cursor?.close()
                            }
                        })
                    }
                    public override fun onFinished() {
                    }
                }
            )
        }
    }

    class CursorAdapter(context: Context, cursor: Cursor) : android.widget.CursorAdapter(context, cursor, 0) {
        override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(R.layout.plot_overview_item, parent, false)
        }

        override fun bindView(v: View?, context: Context?,  curs: Cursor?) {
            curs?.let {
                // A cursor already closed by a swap or by onCleared is skipped, so the row is left
                // as it is and no closed cursor is read.
                if(!it.isClosed) {
                    val orderId = it.getLong(it.getColumnIndexOrThrow("remote_id"))
                    val fromAddress = it.getString(it.getColumnIndexOrThrow("from_address"))
                    val toAddress = it.getString(it.getColumnIndexOrThrow("to_address"))
                    val status = it.getInt(it.getColumnIndexOrThrow("status"))
                    val addedOn = it.getString(it.getColumnIndexOrThrow("added_on"))
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    v?.let {v->
                        v.findViewById<TextView>(R.id.txtOrderId)?.let { u->
                            u.setText(Application.getInstance().resources.getString(R.string.order) + ": " + orderId)
                        }
                        v.findViewById<TextView>(R.id.txtAddedOn)?.let { u->
                            u.setVisibility(View.VISIBLE)
                            // If added_on is null or does not match the pattern above, the
                            // exception is swallowed and the view keeps the text it already had.
                            try {
                                val date = dateFormat.parse(addedOn)
                                u.setText(Util.formatDate(date))
                            } catch (ignore: Throwable) {
                            }
                        }
                        v.findViewById<TextView>(R.id.txtOrder)?.let { u->
                            u.setText("" + fromAddress)
                        }
                        v.findViewById<TextView>(R.id.txtStartAddress)?.let { u->
                            u.setVisibility(View.GONE)
                        }
                        v.findViewById<TextView>(R.id.txtOrderStatus)?.let { u->
                            u.setVisibility(View.VISIBLE)
                            u.setText("" + StringMaps.orderStatuses.get(status))
                        }
                        // orderId is captured on each bind, so a recycled row gets a new listener
                        // for the order it now shows.
                        v.findViewById<Button>(R.id.btnDetails)?.let { u->
                            u.setOnClickListener {
                                // The cast needs the adapter's context to be a FragmentActivity,
                                // as in onActivityCreated; addToBackStack lets Back return to this
                                // list.
                                val ft = ((context as FragmentActivity).supportFragmentManager).beginTransaction()
                                val frag = OrderDetailsFragment()
                                val b = Bundle()
                                b.putLong("order_id", orderId)
                                frag.arguments = b
                                ft.replace(R.id.container, frag)
                                ft.addToBackStack(null)
                                ft.commit()
                            }
                        }
                    }
                }
            }
        }
    }

    class ViewModel : androidx.lifecycle.ViewModel(), ViewModelInitializable {

        val ca: MutableLiveData<CursorAdapter> = MutableLiveData()
        val d: MutableLiveData<Cursor> = MutableLiveData()

        override fun initialize(activity: Activity) {

        }

        /**
         * Only the last published cursor is still open here, because each swap closed the one
         * before it.
         */
        override fun onCleared() {
            super.onCleared()
            ca.value?.cursor?.close()
        }
    }

}
