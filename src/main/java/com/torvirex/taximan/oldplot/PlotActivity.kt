/*
 * Runs the plot screen, which swaps fragments in one container and offers incoming orders in a
 * bottom sheet. The activity, the list adapter and the sheet each fetch the same activity-scoped
 * ViewModel through ViewModelProviders, so they share its LiveData. transientState picks which
 * fragment is shown, selectedIndex picks the current order, and transientState1 records the
 * response to an incoming order. Local broadcasts drive it: NewOrder opens the sheet, Sync reloads
 * the order list, and a timer tick closes the sheet on timeout. newOrderReceiver is assigned in
 * onCreate, which must run before onStart registers it; onStop unregisters the receivers that
 * onStart registered.
 */
package com.torvirex.taximan.oldplot

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.PlayerService
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.arch.lifecycle.MemoLiveData
import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.db.Transaction
import com.torvirex.taximan.lib.viewmodel.AlwaysActiveLifecycleOwner
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.OrderInitialFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PlotActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * Inside the companion object, this::class is the companion's class, so enclosingClass
         * resolves to PlotActivity and TAG is its simple name.
         */
        val TAG = this::class.java.enclosingClass!!.simpleName
    }
    /**
     * Binds an array of orders to plot_overview_item rows. Each row shows the district name and
     * start address, and a details button for orders that are not the driver's own. Tapping that
     * button writes the row index into the shared ViewModel, which the activity turns into the
     * DETAILS screen.
     */
    class RecyclerAdapter(
            dataSet: Array<com.torvirex.taximan.pojo.Order>,
            activity: FragmentActivity
    )
        : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        /**
         * Kept as a var so the array can be swapped; getItemCount and binding read it on each
         * call, but the adapter is not notified by the assignment itself.
         */
        var dataSet = dataSet
        var activity: FragmentActivity

        init {
            this.activity = activity
        }

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val vw = v
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself; the cast requires
         * the layout's root to be a ConstraintLayout, otherwise it throws ClassCastException.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.ViewHolder {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.plot_overview_item, parent, false) as ConstraintLayout
            return RecyclerAdapter.ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, itemPosition: Int) {
            // The holder's adapter position is used instead of itemPosition, and the same value is
            // captured by the click listener below.
            val position = holder.adapterPosition
            val tvOrder = holder!!.vw.findViewById<TextView>(R.id.txtOrder)
            val txtStartAddress = holder!!.vw.findViewById<TextView>(R.id.txtStartAddress)
            val isMine: Boolean
            // A NullPointerException while reading isMine makes binding return early without
            // touching the row's views.
            try {
                isMine = dataSet.get(position).isMine
            }
            catch (e: NullPointerException) {
                return
            }
            val btnDetails = holder!!.vw.findViewById<Button>(R.id.btnDetails)

            // Both branches set both the typeface and the visibility because holders are recycled,
            // so each binding must undo what an earlier order's binding changed.
            if (isMine) { tvOrder.setTypeface(null, Typeface.BOLD)
                          btnDetails.setVisibility(View.GONE) }
            else { tvOrder.setTypeface(null, Typeface.NORMAL)
                   btnDetails.setVisibility(View.VISIBLE) }

            tvOrder?.setText(dataSet.get(position).districtName)
            txtStartAddress?.setText(dataSet.get(position).startAddress.text)

                // Returns the same ViewModel instance that the activity and the bottom sheet use,
                // because the owner is the same activity.
                val vm = ViewModelProviders.of(activity,
                    ViewModelProvider.Factory.newFromActivity(activity)).get(PlotActivity.ViewModel::class.java)

                // For example, tapping the third row sets 2; the activity's observer then switches
                // to DETAILS, and the observer from initialize sets currentOrder from
                // currentData[2].
                btnDetails.setOnClickListener { vm.selectedIndex.value = position }
        }

        override fun getItemCount(): Int {
            return dataSet.size
        }
    }

    /**
     * Obtained from the application context; used for the NewOrder receiver, which is registered
     * in onStart and removed in onStop.
     */
    private val lbm = LocalBroadcastManager.getInstance(Application.getInstance())
    /**
     * Assigned in onCreate; onStart would throw UninitializedPropertyAccessException if it ran
     * before that.
     */
    private lateinit var newOrderReceiver: BroadcastReceiver
    private var tickReceiver: BroadcastReceiver? = null

    /**
     * A non-cancelable sheet showing the pickup address of an incoming order. Next marks the
     * ViewModel INTERESTED, sets timer_passed on the stored order from a background executor,
     * dismisses the sheet and pushes OrderInitialFragment onto the back stack. A timer tick with
     * the timeout flag set closes it as TIMEOUT, and onCancel records NOT_INTERESTED.
     */
    class NewOrderBottomSheetFragment : BottomSheetDialogFragment() {
        lateinit var txtFromAddress: TextView
        lateinit var btnNext: Button
        private val lbm = LocalBroadcastManager.getInstance(
            Application.getInstance()
        )
        /**
         * Receiver for the timer tick broadcast, created and registered in onActivityCreated and
         * unregistered in onDestroyView.
         */
        lateinit var tr : BroadcastReceiver

        init {
            // Back presses and outside touches do not cancel the sheet, so onCancel runs only when
            // something cancels the dialog in code.
            setCancelable(false)
        }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The lateinit fields set here are read by setFromAddressText and setBtnText, so those
            // setters work only after onCreateView has run.
            val dialogView = inflater.inflate(R.layout.dialog_new_order_bottom_sheet, container)
            txtFromAddress = dialogView.findViewById<TextView>(R.id.txtFromAddress)
            btnNext = dialogView.findViewById<Button>(R.id.btnNext)
            return dialogView
        }
        fun setFromAddressText(txt: String) { txtFromAddress?.setText( txt) }

        fun setBtnText(txt: String) { btnNext?.setText(txt) }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // The same activity-scoped ViewModel the activity uses, so changes made here reach the
            // activity's observers.
            val vm = ViewModelProviders.of(
                requireActivity(),
                ViewModelProvider.Factory.newFromActivity(requireActivity())
            ).get(PlotActivity.ViewModel::class.java)

            // With the sheet's view as lifecycle owner, updates arrive only while the sheet is
            // started; a null address is shown as an empty string.
            vm.newIncomingOrderFromAddress.observe(viewLifecycleOwner, object : Observer<String?> {
                override fun onChanged(t: String?) { setFromAddressText(t ?: "") }
            })

            vm.newIncomingOrderRemoteIdMemo.observeAvailable( AlwaysActiveLifecycleOwner, object : MemoObserver<Long> {
                override fun onChanged(t: Long?, prev: Long?) {
                }
            } )

            // The activity nulls the remote id on REJECTED, NOT_INTERESTED, GOING and TIMEOUT;
            // clearing the address then blanks the text through the observer above.
            vm.newIncomingOrderRemoteId.observe( AlwaysActiveLifecycleOwner, object : Observer<Long?> {
                override fun onChanged(t: Long?) {
                    if (t == null) {
                        vm.newIncomingOrderFromAddress.value = null
                    }
                }
            })

            // The steps run in a fixed order: INTERESTED is set on the main thread first, the
            // database update is queued, the sheet is dismissed, and then OrderInitialFragment
            // replaces the container under a tag that newOrderReceiver and onOptionsItemSelected
            // look up.
            btnNext.setOnClickListener{
                val fm: FragmentManager = activity!!.supportFragmentManager
                val t = fm.beginTransaction()
                vm.transientState1.value = ViewModel.State1.INTERESTED

                // This runs off the main thread, so the error state is set with postValue. The
                // order is looked up by remote_id, using the remote id the ViewModel holds when
                // the task runs.
                Application.getInstance().executor.execute {
                    val db = Application.getInstance().getDatabase()
                    val order = db.find(Order::class.java,
                        QueryCriteria().add("remote_id", vm.newIncomingOrderRemoteId.value)) as Order?
                    try {
                        if (order != null) {
                            try {
                                val transaction: Transaction = db.beginTransaction()
                                transaction.add(order)
                                // timer_passed is set to 1 inside the transaction, then saved and
                                // committed together.
                                order.set("timer_passed",1)
                                order.save()
                                db.commit()
                            } catch (e: Model.NoSuchAttributeException) {
                                e.printStackTrace()
                                throw e
                            } catch (e: Database.Exception) {
                                vm.transientState1.postValue( ViewModel.State1.ERR)
                                e.printStackTrace()
                            }
                        }
                    } finally {
                        // Runs whether the order was found, saved or failed.
                        // NoSuchAttributeException is logged and rethrown after this, while
                        // Database.Exception becomes the ERR state.
                        db.finalizeTransaction()
                    }
                }
                // This tag must match the one newOrderReceiver passes to show(), or the sheet is
                // not found and stays open.
                val f = fm.findFragmentByTag("com.torvirex.taximan.ui.NewOrderBottomSheetFragment")
                if (f != null) { (f as NewOrderBottomSheetFragment).dismiss() }

                t.replace(R.id.fragmentContainer, OrderInitialFragment(), "OrderInitialFragment")
                t.addToBackStack("OrderInitialFragment")
                t.commit()
            }

            // Ticks are ignored until tickTimerTimedOut is true. The sheet then sets TIMEOUT,
            // which the activity turns into clearing the incoming remote id, and dismisses itself.
            tr = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (vm.tickTimerTimedOut.value == true) {
                        vm.transientState1.value = ViewModel.State1.TIMEOUT
                        dismiss()
                    }
                }
            }
            lbm.registerReceiver(tr, IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick"))
        }

        override fun onDestroyView() {
            super.onDestroyView()
            lbm.unregisterReceiver(tr)
        }

        /**
         * When the dialog is shown, the sheet is fully expanded, skips the collapsed state and
         * cannot be hidden, so it cannot be dragged away. Together with setCancelable(false), it
         * stays until code dismisses it. design_bottom_sheet is the Material library's sheet
         * container id.
         */
        override fun onCreateDialog( savedInstanceState: Bundle?): Dialog {

            var dialog: Dialog = super.onCreateDialog(savedInstanceState)
            dialog = dialog as BottomSheetDialog
            dialog.setOnShowListener{
                val bottomSheet = (it as BottomSheetDialog)!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheet?.let { BottomSheetBehavior
                        .from<View>(it)
                        .setState(BottomSheetBehavior.STATE_EXPANDED) }
                bottomSheet?.let { BottomSheetBehavior
                        .from<View>(it)
                        .setSkipCollapsed(true) }
                bottomSheet?.let { BottomSheetBehavior
                        .from<View>(it)
                        .setHideable(false) }
            }
            return dialog
        }

        /**
         * The incoming id is copied into orderRemoteId before NOT_INTERESTED is set, because that
         * state makes the activity null newIncomingOrderRemoteId; in the reverse order the copied
         * value would be null.
         */
        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            val vm = ViewModelProviders.of(
                requireActivity(),
                ViewModelProvider.Factory.newFromActivity(requireActivity())
            ).get<PlotActivity.ViewModel>(PlotActivity.ViewModel::class.java)

            val ioid = vm.newIncomingOrderRemoteId.value
            vm.orderRemoteId.value = ioid; vm.transientState1.value = ViewModel.State1.NOT_INTERESTED
        }
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
        }
    }

    /**
     * On a Sync broadcast, reloads the plot orders from Application using the BY_ADDED_ON_REV
     * comparator and publishes them through currentData.
     */
    private val updReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val vm = ViewModelProviders.of(this@PlotActivity, ViewModelProvider.Factory.newFromActivity(this@PlotActivity)).get(ViewModel::class.java)

            vm.currentData.value = Application.getInstance().getPlotData(DataComparator.BY_ADDED_ON_REV)
        }
    }

    // back button does nothing
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {}

    /**
     * Pairs with onStop: each receiver registered here is unregistered there, so broadcasts are
     * only handled while the activity is started.
     */
    public override fun onStart()
    {
        super.onStart()
        lbm!!.registerReceiver(newOrderReceiver, IntentFilter("com.torvirex.taximan.NewOrder"))

        Application.getInstance().resync()

        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        mLocalBroadcastManager.registerReceiver(updReceiver,
                IntentFilter("com.torvirex.taximan.Sync"))

    }
    /**
     * After unregistering both receivers, passes the Application instance to setActiveContext.
     */
    protected override fun onStop()
    {
        super.onStop()
        lbm!!.unregisterReceiver(newOrderReceiver)

        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        mLocalBroadcastManager.unregisterReceiver(updReceiver)
        Application.getInstance().setActiveContext(Application.getInstance())
    }

    /**
     * Up pops one back stack entry and consumes the event. If OrderInitialFragment is present,
     * NOT_INTERESTED is set first, which clears the incoming remote id. With an empty back stack
     * the event goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) { // Responds to click on the action bar's Up/Home button
            if (supportFragmentManager?.backStackEntryCount!! > 0) {

                val oif = supportFragmentManager.findFragmentByTag("OrderInitialFragment")
                if (oif != null) {
                    val vmfr = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel::class.java)
                    vmfr.transientState1.value = ViewModel.State1.NOT_INTERESTED
                }
                supportFragmentManager.popBackStack()
                return true }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plot_overview)

        // allows actionBar's Up/Home button to perform Up action
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayUseLogoEnabled(false)

        // vm and vmnofr come from the same owner and class, so they are the same instance.
        val vm = ViewModelProviders.of(
            this, ViewModelProvider.Factory.newFromActivity(this)
        ).get(ViewModel::class.java)

        val vmnofr = ViewModelProviders.of(
            this, ViewModelProvider.Factory.newFromActivity(this)
        ).get(ViewModel::class.java)

        val activity = this
        val fm = supportFragmentManager
        // When the stack empties, the selection is reset to -1 and the title is restored. The
        // selectedIndex observer below ignores -1, and the observer from initialize sets
        // currentOrder to null.
        fm.addOnBackStackChangedListener {
            if (fm.backStackEntryCount == 0) {
                vm.selectedIndex.setValue(-1)
                activity.supportActionBar?.run {
                    setTitle(Application.getInstance().resources.getString(R.string.title_activity_plot))
                }
            }
        }

        // Any final response to the incoming order (REJECTED, NOT_INTERESTED, GOING or TIMEOUT)
        // clears newIncomingOrderRemoteId; INTERESTED and the other states keep it.
        vmnofr.transientState1.observe(this, object : Observer<ViewModel.State1> {
            override fun onChanged(state: ViewModel.State1?) {
                state?.let {
                    when (it) {
                        ViewModel.State1.INTERESTED -> {}
                        ViewModel.State1.REJECTED, ViewModel.State1.NOT_INTERESTED, ViewModel.State1.GOING, ViewModel.State1.TIMEOUT -> {
                            vm.newIncomingOrderRemoteId.value = null
                        }
                        else -> {}
                    }
                }
            }
        })

        // Shows the new-order sheet only while OrderInitialFragment is absent, so an order already
        // being handled is not interrupted. Pending fragment transactions are executed before
        // show() is called.
        newOrderReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent!!.getAction()) {
                    "com.torvirex.taximan.NewOrder" ->
                    {
                        val oif = fm.findFragmentByTag("OrderInitialFragment")
                        if (oif == null) { fm.executePendingTransactions()
                                           NewOrderBottomSheetFragment().show(fm, "com.torvirex.taximan.ui.NewOrderBottomSheetFragment")
                        }
                    }
                    else -> {}
                }
            }
        }

        // Only non-negative indexes open details; null and -1 (the value set when the back stack
        // empties) are ignored.
        vm.selectedIndex.observe(this, object : Observer<Int?> {
            override fun onChanged(index: Int?) {

                if (index != null && index >= 0) {
                    vm.transientState.value = ViewModel.State.DETAILS
                }
            }
        })

        // INITIAL (the start), OVERVIEW and OVERVIEW_NOBS replace the container without a back
        // stack entry, and OVERVIEW_NOBS also dismisses the new-order sheet. DETAILS and STATUSINFO
        // are added to the back stack, so Up returns from them and the back-stack listener resets
        // the selection.
        vm.transientState.observe(this, object : Observer<ViewModel.State?> {
            override fun onChanged(state: ViewModel.State?) {
                when (state) {
                    ViewModel.State.INITIAL, ViewModel.State.OVERVIEW -> {
                        fm.beginTransaction()
                                .replace(
                                        R.id.fragmentContainer,
                                        OverviewFragment(),
                                        OverviewFragment.TAG)
                                .commit()
                    }
                    ViewModel.State.OVERVIEW_NOBS -> {
                        fm.beginTransaction()
                                .replace(
                                        R.id.fragmentContainer,
                                        OverviewFragment(),
                                        OverviewFragment.TAG)
                                .commit()
                        val f = fm.findFragmentByTag("com.torvirex.taximan.ui.NewOrderBottomSheetFragment")
                        f?.apply { (f as NewOrderBottomSheetFragment).dismiss() }
                    }
                    ViewModel.State.DETAILS -> {
                        fm.beginTransaction()
                                .replace(
                                        R.id.fragmentContainer,
                                        OrderDetailsFragment(),
                                        OrderDetailsFragment.TAG)
                                .addToBackStack(null)
                                .commit()
                    }
                    ViewModel.State.STATUSINFO -> {
                        fm.beginTransaction()
                                .replace(
                                        R.id.fragmentContainer,
                                        OrderStatusInfoFragment(),
                                        OrderStatusInfoFragment.TAG)
                                .addToBackStack(null)
                                .commit()
                    }
                    else -> {}
                }
            }
        })

        // Binds PlayerService only when the set is non-empty and larger than the previous value.
        // For example, sizes 1 then 2 bind, but 2 then 2 do not. The set is then reset to empty,
        // so the next new order counts from zero. BIND_AUTO_CREATE creates the service if it is
        // not running.
        val ldNumNewPlotOrdersMemo: MemoLiveData<HashSet<Long>> = Application.getInstance().getLDNumNewPlotOrdersMemo()
        ldNumNewPlotOrdersMemo.observe(this, object : MemoObserver<HashSet<Long>> {
            // The connection of the last new order; the next one replaces it once bound
            var lastConnection: ServiceConnection? = null
            override fun onChanged(t: HashSet<Long>?, prev: HashSet<Long>?) {
                if (t != null && t!!.size > 0 && (prev == null || t!!.size > prev!!.size))
                {
                    val intent = Intent(Application.getInstance(), PlayerService::class.java)
                    val connection = object : ServiceConnection {
                        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
                        override fun onServiceDisconnected(name: ComponentName?) {}
                    }
                    bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    lastConnection?.let { unbindService(it) }
                    lastConnection = connection
                    Application.getInstance().getLDNumNewPlotOrders().setValue( HashSet())
                }
            }
        }, true)
    }

    /**
     * Holds the state shared by the activity, the adapter and the bottom sheet: the order list,
     * the selection, the incoming-order fields and the two state machines.
     */
    class ViewModel() : androidx.lifecycle.ViewModel(), ViewModelInitializable {
        private var currentOrder: com.torvirex.taximan.pojo.Order? = null
        /**
         * State picks the fragment in the container; State1 tracks the response to an incoming
         * order.
         */
        enum class State { INITIAL, OVERVIEW, OVERVIEW_NOBS, DETAILS, STATUSINFO }
        enum class State1 { INITIAL, INTERESTED, NOT_INTERESTED, CXLD_CLIENT, REJECTED, DELIVERED, NOT_MINE, OTHER, GOING, TIMEOUT, BACKEND_FAIL, ERR }

        val currentData = MutableLiveData<Array<com.torvirex.taximan.pojo.Order>>()
        val selectedIndex = MutableLiveData<Int>()

        val newIncomingOrderFromAddress = MutableLiveData<String>()
        val newIncomingOrderRemoteId = MutableLiveData<Long>()
        val newIncomingOrderRemoteIdMemo = MemoLiveData<Long>(newIncomingOrderRemoteId)
        val newOrderActivityIntent = MutableLiveData<Intent>()
        val tickTimerTimedOut = MutableLiveData<Boolean>()

        val statusMessage = MutableLiveData<String>()

        val transientState = MutableLiveData<ViewModel.State>()
        val transientState1 = MutableLiveData<ViewModel.State1>()
        val startAddress = MutableLiveData<String>()
        val endAddress = MutableLiveData<String>()
        val orderRemoteId = MutableLiveData<Long>()

        /**
         * Never returns null: with nothing selected, each call creates a new default Order.
         */
        fun currentOrder(): com.torvirex.taximan.pojo.Order { return currentOrder?: com.torvirex.taximan.pojo.Order() } // niemals null
        /**
         * Starts in INITIAL and keeps currentOrder in step with selectedIndex through an
         * observeForever observer, which has no lifecycle owner. A non-negative index stores a
         * clone of that entry of currentData; a null or negative index clears it. A missing list
         * or an out-of-range index is logged, and currentOrder is left unchanged.
         */
        override fun initialize(activity: Activity) {

            transientState.value = ViewModel.State.INITIAL

            selectedIndex.observeForever(object: Observer<Int?> {
                override fun onChanged(t: Int?) {
                    if (t != null && t >= 0) {
                        try {
                            currentOrder = currentData.value!!.get(t).clone()
                        } catch (t: Throwable) { t.printStackTrace() }}
                    else { currentOrder = null }
                }
            })
        }
        override fun onCleared() {
            super.onCleared()
        }
    }
}
