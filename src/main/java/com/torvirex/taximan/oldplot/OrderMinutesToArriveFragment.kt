/*
 * This fragment shows the current order from the activity-scoped PlotActivity.ViewModel and lets
 * the driver confirm how many minutes away they are. A route action in the toolbar opens a maps
 * URL that runs from the device location to the order's start address. Five minute buttons each
 * open a confirmation dialog. On accept, a background thread reads the last fused location, loads
 * the local Order by remote id and hands it to a DbCommitTask that stamps status, arrival minutes
 * and seconds and a timestamp. Outcomes are reported through the shared view model's statusMessage
 * and transientState, or by popping the back stack.
 */
package com.torvirex.taximan.oldplot

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.FusedLastLocHelper
import com.torvirex.taximan.MinutesToArriveConfig
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.LatLng
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.transport.dbsync.DbCommitTask
import com.torvirex.taximan.util.Util

class OrderMinutesToArriveFragment : Fragment() {
    /**
     * Assigned in the init block from the application-wide instance, so it is ready before the
     * fragment is attached.
     */
    private val lbm: LocalBroadcastManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a fragment-scoped ViewModel, separate from the activity-scoped
        // PlotActivity.ViewModel that holds the orders; setHasOptionsMenu is what makes
        // onCreateOptionsMenu get called at all.
        var model : ViewModel = ViewModelProviders.of(this).get(ViewModel::class.java)
        setHasOptionsMenu(true);
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_new_order, menu)
        // Scoping to the activity makes every fragment of the plot screen share one selection and
        // current order.
        val vm = ViewModelProviders.of(
            requireActivity(),
            ViewModelProvider.Factory.newFromActivity(requireActivity())
        ).get(
            PlotActivity.ViewModel::class.java
        )
        val selectedIndex = vm.selectedIndex.value
        // The order is read once, when the menu is built, and the click listener below keeps using
        // this same reference.
        val co = vm.currentOrder()
        val menuItem = menu.findItem(R.id.menu_new_order_activity_btn_route);
        // The item is replaced by a custom action view, so clicks arrive at the inner button's
        // listener rather than through onOptionsItemSelected.
        menuItem.setActionView(R.layout.new_order_activity_btn_route);
        val v = menuItem.actionView!!
        val btnRoute = v.findViewById<View>(R.id.btn_route) as Button
        val args = requireActivity().getIntent().getExtras()
        btnRoute.setOnClickListener(View.OnClickListener {
            var slat = ""
            var slon = ""
            var loc: Location? = Application.getInstance().getLocation()
            if (loc != null)
            {
                slat = loc.getLatitude().toString()
            }
            var loc2: Location? = Application.getInstance().getLocation()
            if (loc2 != null)
            {
                slon = loc2.getLongitude().toString()
            }
            val elat = co.startAddress.latitude
            val elon = co.startAddress.longitude
            val uri = Uri.parse( "http://maps.google.com/maps?saddr=" + slat +
                    "," +
                    slon +
                    "&daddr=" +
                    elat +
                    "," +
                    elon)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        })

        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment container adds it. The minute buttons in this
        // layout are wired later, in onActivityCreated.
        val v: View = inflater.inflate(R.layout.fragment_new_order_minutes_to_arrive_plot, container, false)
        val btnCancel : Button = v.findViewById<View>(R.id.btnCancel) as Button
        val txtStartAddress = v.findViewById<TextView>(R.id.txtStartAddress)
        val txtEndAddress = v.findViewById<TextView>(R.id.txtEndAddress)
        val vm = ViewModelProviders.of(
            requireActivity(),
            ViewModelProvider.Factory.newFromActivity(requireActivity())
        ).get(
            PlotActivity.ViewModel::class.java
        )
        val selectedIndex = vm.selectedIndex.value
        val co = vm.currentOrder()
        val districtName = co.districtName
        val startAddress = co.startAddress
        // A null startAddress makes the safe call yield null, and string concatenation renders it
        // as the text "null" after the district name.
        txtStartAddress.setText(districtName + " " + startAddress?.text)
        val endAddress = co.endAddress
        // A null end address passes null to setText, which leaves the field empty.
        txtEndAddress.setText(endAddress?.text)
        // This uses the activity's fragment manager, so Cancel pops the activity's top back-stack
        // entry, the same action a successful commit takes.
        val fm : FragmentManager = requireActivity().supportFragmentManager
        btnCancel.setOnClickListener(View.OnClickListener {
            fm.popBackStack()
        })
        return v
    }

    fun onButtonPressed(uri: Uri) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Runs after onCreateView, so the buttons inflated above are already in the activity's view
     * tree and can be found through the activity's findViewById.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val orderId = ""
        // Inside apply, this is the host FragmentActivity, which each listener receives as
        // tgtActivity.
        requireActivity().apply {
            val btnConfirm1Min = findViewById<View>(R.id.btnConfirm1Min) as Button
            val btnConfirm4Min = findViewById<View>(R.id.btnConfirm4Min) as Button
            val btnConfirm7Min = findViewById<View>(R.id.btnConfirm7Min) as Button
            val btnConfirm10Min = findViewById<View>(R.id.btnConfirm10Min) as Button
            val btnConfirmGT10Min = findViewById<View>(R.id.btnConfirmGT10Min) as Button

            val mac = MinutesToArriveConfig.getInstance()
            // Configured values are used only when there are exactly five. For c = [2,5,8,12,15]
            // the labels read 2, 5, 8, 12 and "12+" (the fifth label is built from c[3]), while
            // the fifth button sends "15". With any other size the buttons keep their layout text
            // and get no listeners.
            if (mac.hasMinutesToArrive()) {
                val c: IntArray = mac.getConfig()
                if (c.size == 5) {
                    btnConfirm1Min.setText(c[0].toString() + " " + resources.getString(R.string.minute_short))
                    btnConfirm4Min.setText(c[1].toString() + " " + resources.getString(R.string.minute_short))
                    btnConfirm7Min.setText(c[2].toString() + " " + resources.getString(R.string.minute_short))
                    btnConfirm10Min.setText(c[3].toString() + " " + resources.getString(R.string.minute_short))
                    btnConfirmGT10Min.setText(c[3].toString() + "+ " + resources.getString(R.string.minute_short))
                    btnConfirm1Min.setOnClickListener(MinutesToArriveOnClickListener("" + c[0], orderId, this))
                    btnConfirm4Min.setOnClickListener(MinutesToArriveOnClickListener("" + c[1], orderId, this))
                    btnConfirm7Min.setOnClickListener(MinutesToArriveOnClickListener("" + c[2], orderId, this))
                    btnConfirm10Min.setOnClickListener(MinutesToArriveOnClickListener("" + c[3], orderId, this))
                    btnConfirmGT10Min.setOnClickListener(MinutesToArriveOnClickListener("" + c[4], orderId, this))
                }
            }
            else {
                // With no configuration the labels are left as inflated, and the buttons send 1,
                // 4, 7, 10 and 11.
                btnConfirm1Min.setOnClickListener(MinutesToArriveOnClickListener("1", orderId, this))
                btnConfirm4Min.setOnClickListener(MinutesToArriveOnClickListener("4", orderId, this))
                btnConfirm7Min.setOnClickListener(MinutesToArriveOnClickListener("7", orderId, this))
                btnConfirm10Min.setOnClickListener(MinutesToArriveOnClickListener("10", orderId, this))
                btnConfirmGT10Min.setOnClickListener(MinutesToArriveOnClickListener("11", orderId, this))
            }
            val vm = ViewModelProviders.of(
                requireActivity(),
                ViewModelProvider.Factory.newFromActivity(requireActivity())
            ).get(
                PlotActivity.ViewModel::class.java
            )
            val selectedIndex = vm.selectedIndex.value
            val co = vm.currentOrder()
            // The cast requires the host to be a BaseAppCompatActivity; the title becomes the
            // request string, ": ", and the order's remote id.
            val ab = (requireActivity() as BaseAppCompatActivity).supportActionBar
            if (ab != null) {
                ab.title = Application.getInstance().getResources().getString(
                    R.string.request
                ) + ": " + co.remoteId
            }
        }
    }

    /**
     * Empty placeholder obtained in onCreate; it holds no state.
     */
    class ViewModel : androidx.lifecycle.ViewModel() {}
    companion object {
        /**
         * Log tag used by the commit callbacks.
         */
        val TAG = OrderMinutesToArriveFragment::class.java.simpleName
    }

    init {
        // The lookup goes through the Application singleton rather than a Context because no
        // context exists yet at construction.
        lbm = LocalBroadcastManager.getInstance(Application.getInstance())
    }

    /**
     * An inner class so that it can call the enclosing fragment's requireActivity() when building
     * the dialog. The minute value is kept as the string later written to the order.
     */
    inner class MinutesToArriveOnClickListener(
        val mMinutesToArrive: String,
        private val mOrderId: String,
        val tgtActivity: FragmentActivity
    ) : View.OnClickListener {
        /**
         * Holds the most recently created commit task; each accepted dialog replaces it.
         */
        var mDbCommitTask: DbCommitTask? = null
        override fun onClick(v: View) {
            val vm = ViewModelProviders.of(
                tgtActivity,
                ViewModelProvider.Factory.newFromActivity(tgtActivity)
            ).get(
                PlotActivity.ViewModel::class.java
            )
            val selectedIndex = vm.selectedIndex.value
            val co = vm.currentOrder()
            // requireActivity throws if the fragment is no longer attached when the button is
            // tapped.
            val alertm = AlertDialog.Builder(
                requireActivity(),
                com.torvirex.taximan.R.style.AlertDialogTheme
            )
            alertm.setTitle(Application.getInstance().getResources().getString(R.string.confirm))
            //set message for alert dialog
            alertm.setMessage(
                Application.getInstance().getResources()
                    .getString(R.string.confirm_order_acceptance)
            )
            alertm.setCancelable(false)
            //don't let them dismiss. Must accept or decline
            alertm.setPositiveButton(
                Application.getInstance().getResources()
                    .getString(R.string.accept_order)
            ) { dialog, which ->
                val thr1: Thread = Thread(object : com.torvirex.taximan.Runnable() {
                    // The location lookup and the database work start from a new thread, so the
                    // callbacks below update the view model with postValue rather than setValue.
                    override fun run() {
                        FusedLastLocHelper(
                            tgtActivity,
                            object : FusedLastLocHelper.LocationCallbacks() {
                                override fun onResult(vararg location: Location) {
                                    var slat = ""
                                    var slon = ""
                                    // With no location the coordinates stay empty strings and are
                                    // stored that way in the LatLng sent with the commit.
                                    if (location.size > 0 && location[0] != null) {
                                        slat = "" + location[0].latitude
                                        slon = "" + location[0].longitude
                                    }
                                    val ll = LatLng()
                                    try {
                                        ll["lat"] = slat
                                        ll["lng"] = slon
                                    } catch (e: Model.NoSuchAttributeException) {
                                        e.printStackTrace()
                                    }
                                    val db: Database = Application.getInstance().getDatabase()
                                    try {
                                        // The local Order is looked up by the server-side
                                        // remote_id of the current order.
                                        val order = db.findOrInstantiate(
                                            Order::class.java,
                                            QueryCriteria().add("remote_id", co.remoteId)
                                        ) as Order
                                        // For remote id 12345 the path is "/order/12345/statusv2";
                                        // ll carries the driver's coordinates along with the
                                        // change.
                                        mDbCommitTask = DbCommitTask(
                                            tgtActivity,
                                            "/order/" + co.remoteId + "/statusv2",
                                            2,
                                            object : DbCommitTask.Runnable() {
                                                // The order is added to the task before its fields
                                                // are changed. Returning false on a missing
                                                // attribute reports that the change could not be
                                                // prepared.
                                                override fun run(): Boolean {
                                                    task.add(order)
                                                    try {
                                                        order.set("status", 3)
                                                        order.set(
                                                            "minutes_arrive",
                                                            mMinutesToArrive
                                                        )
                                                        // The timestamp comes from wall-clock milliseconds
                                                        // at commit time.
                                                        order.set("ts", System.currentTimeMillis())
                                                        // For "7" this stores 420 seconds; a non-numeric
                                                        // string falls back to 0, while minutes_arrive keeps
                                                        // the raw string.
                                                        order.set(
                                                            "seconds_arrive",
                                                            Util.parseIntOrDefault(
                                                                mMinutesToArrive,
                                                                0
                                                            ) * 60
                                                        )
                                                    } catch (e: Model.NoSuchAttributeException) {
                                                        e.printStackTrace()
                                                        return false
                                                    }
                                                    return true
                                                }
                                            },
                                            object : DbCommitTask.Result() {
                                                // After an accepted change the app resyncs and pops
                                                // the back stack, which closes this screen.
                                                override fun onChangesAccepted() {
                                                    Log.d(TAG, "d1")
                                                    Application.getInstance().resync()
                                                    val fm: FragmentManager =
                                                        tgtActivity.supportFragmentManager
                                                    fm.popBackStack()
                                                }

                                                override fun onChangesRejected() {
                                                    Log.d(TAG, "d2")
                                                    // Status 102 shows the queue-full message and status
                                                    // 101 the taken-by-another message, each with the
                                                    // STATUSINFO state; any other status only logs.
                                                    if (status == 102) {
                                                        vm.statusMessage.postValue(
                                                          Application.getInstance().getResources().getString(
                                                                R.string.plot_order_queue_full
                                                            )
                                                        )
                                                        vm.transientState.postValue(PlotActivity.ViewModel.State.STATUSINFO)
                                                    } else if (status == 101) {
                                                         vm.statusMessage.postValue(
                                                            Application.getInstance().getResources().getString(
                                                                R.string.request_taken_by_other
                                                            )
                                                        )
                                                        vm.transientState.postValue(PlotActivity.ViewModel.State.STATUSINFO)
                                                    }
                                                }

                                                // A failure only logs here; the resync in onFinally
                                                // is the only other reaction shown.
                                                override fun onFailure() {
                                                    Log.d(TAG, "d3")
                                                }

                                                // Resyncs local data after the commit attempt has
                                                // finished.
                                                override fun onFinally() {
                                                    Application.getInstance().resync()
                                                }
                                            },
                                            ll
                                        )
                                        // The commit is started on the thread that delivered the
                                        // location result.
                                        mDbCommitTask!!.tryCommit()
                                    } catch (e: Database.Exception) {
                                        e.printStackTrace()
                                        vm.statusMessage.postValue(e.toString())
                                        vm.transientState.postValue(PlotActivity.ViewModel.State.STATUSINFO)
                                    } catch (e: Model.NoSuchAttributeException) {
                                        e.printStackTrace()
                                        vm.statusMessage.postValue(e.toString())
                                        vm.transientState.postValue(PlotActivity.ViewModel.State.STATUSINFO)
                                    }
                                }
                            })
                    }
                })
                thr1.start()
            }
            // Declining only closes the dialog; the order is left untouched.
            alertm.setNegativeButton(
                Application.getInstance().getResources()
                    .getString(R.string.cancel)
            ) { dialog, which -> dialog.dismiss() }
            alertm.show()
        }
    }
}
