package com.torvirex.taximan.plot

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.PlayerService
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.arch.lifecycle.MemoLiveData
import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.viewmodel.AlwaysActiveLifecycleOwner
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.OrderInitialFragmentPlot
import com.torvirex.taximan.transport.dbsync.DbCommitTask

/*
 * Stand-alone host of the plot (order queue) screen: PlotFragment in fragmentContainer, an incoming
 * order offered in NewOrderBottomSheetFragment, and the sound for new queue orders. The ViewModel
 * is activity-scoped; DashboardActivity keeps one too for the plot tab.
 */
class PlotActivity : BaseAppCompatActivity() {
    private val lbm = LocalBroadcastManager.getInstance(Application.getInstance())
    private lateinit var newOrderReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plot_overview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val vm = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel::class.java)
        newOrderReceiver = PlotActivityOnCreateClosure2(vm, this, supportFragmentManager)
        // Sound when the set of new queue orders first becomes non-empty or grows
        Application.getInstance().getLDNumNewPlotOrdersMemo().observe(this, object : MemoObserver<HashSet<Long>> {
            // The connection of the last sound; the next one replaces it once bound
            var lastConnection: ServiceConnection? = null
            override fun onChanged(t: HashSet<Long>?, previous: HashSet<Long>?) {
                if (t != null && t.size > 0 && (previous == null || t.size > previous.size)) {
                    val connection = PlotActivityOnCreateOnChangedClosure3x1()
                    bindService(Intent(Application.getInstance(), PlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
                    lastConnection?.let { unbindService(it) }
                    lastConnection = connection
                }
            }
        })
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, PlotFragment()).commit()
    }

    override fun onStart() {
        super.onStart()
        lbm.registerReceiver(newOrderReceiver, IntentFilter("com.torvirex.taximan.NewOrder"))
    }

    override fun onStop() {
        super.onStop()
        lbm.unregisterReceiver(newOrderReceiver)
    }

    /** plot_overview_item rows; the details button selects the row (PlotFragment then shows DETAILS). */
    class RecyclerAdapter(private var dataSet: Array<com.torvirex.taximan.pojo.Order>, val activity: FragmentActivity) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        class ViewHolder(val vw: View) : RecyclerView.ViewHolder(vw)

        fun setDataSet(d: Array<com.torvirex.taximan.pojo.Order>) { dataSet = d }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.plot_overview_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val o = dataSet[position]
            val mine = o.isMine == true
            holder.vw.findViewById<TextView>(R.id.txtOrder)?.apply {
                setTypeface(null, if (mine) Typeface.BOLD else Typeface.NORMAL)
                text = o.districtName
            }
            holder.vw.findViewById<TextView>(R.id.txtStartAddress)?.text = o.startAddress?.text
            val vm = ViewModelProviders.of(activity, ViewModelProvider.Factory.newFromActivity(activity)).get(ViewModel::class.java)
            holder.vw.findViewById<Button>(R.id.btnDetails)?.apply {
                visibility = if (mine) View.GONE else View.VISIBLE
                setOnClickListener(PlotActivityRecyclerAdapterOnBindViewHolderClosure(position, vm))
            }
        }

        override fun getItemCount(): Int = dataSet.size
    }

    /**
     * Offers an incoming order (NewOrder broadcast). Next marks it accepted on the first screen
     * (timer_passed 1) and opens the accept screen (newOrderActivityIntent); the NewOrderTimerTick
     * countdown is shown on the button and closes the sheet when it runs out; cancelling declines
     * the order (status 9).
     */
    class NewOrderBottomSheetFragment : BottomSheetDialogFragment() {
        private var txtFromAddress: TextView? = null
        private var btnNext: Button? = null
        private val lbm = LocalBroadcastManager.getInstance(Application.getInstance())
        /** The NewOrderTimerTick receiver, registered in onActivityCreated until onDestroyView */
        private var tickReceiver: BroadcastReceiver? = null

        init {
            isCancelable = false
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val v = inflater.inflate(R.layout.dialog_new_order_bottom_sheet, container, false)
            txtFromAddress = v.findViewById(R.id.txtFromAddress)
            btnNext = v.findViewById(R.id.btnNext)
            return v
        }

        fun setBtnText(txt: String) { btnNext?.text = txt }

        @Deprecated("Deprecated in Java")
        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            val ac = requireActivity()
            val vm = ViewModelProviders.of(ac, ViewModelProvider.Factory.newFromActivity(ac)).get(ViewModel::class.java)
            val vmfr = ViewModelProviders.of(ac, ViewModelProvider.Factory.newFromActivity(ac)).get(OrderInitialFragmentPlot.ViewModel::class.java)
            vm.newIncomingOrderFromAddress.observe(this, Observer { txtFromAddress?.text = it ?: "" })
            vm.newIncomingOrderRemoteIdMemo.observeAvailable(AlwaysActiveLifecycleOwner, PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure2())
            vm.newIncomingOrderRemoteId.observe(this, PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure3(vmfr))
            btnNext?.setOnClickListener {
                val ioid = vm.newIncomingOrderRemoteId.value
                Application.getInstance().executor.execute {
                    val db = Application.getInstance().database
                    try {
                        (db.find(Order::class.java, QueryCriteria().add("remote_id", ioid)) as Order?)?.let { order ->
                            db.beginTransaction().add(order)
                            order.set("timer_passed", 1)
                            order.save()
                            db.commit()
                        }
                    } catch (e: Database.Exception) {
                        e.printStackTrace()
                    } finally {
                        db.finalizeTransaction()
                    }
                }
                dismiss()
                vm.newOrderActivityIntent.value?.let { startActivity(it) }
            }
            lbm.registerReceiver(PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure5(vm, this).also { tickReceiver = it },
                IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick"))
        }

        override fun onDestroyView() {
            super.onDestroyView()
            tickReceiver?.let { lbm.unregisterReceiver(it) }
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            val ac = requireActivity()
            val ioid = ViewModelProviders.of(ac, ViewModelProvider.Factory.newFromActivity(ac)).get(ViewModel::class.java).newIncomingOrderRemoteId.value
            DbCommitTask(ac, "/order/$ioid/statusv2", 2, PlotActivityNewOrderBottomSheetFragmentOnCancelTskClosure(ioid),
                PlotActivityNewOrderBottomSheetFragmentOnCancelTskClosure2()).tryCommit()
        }
    }

    class ViewModel : androidx.lifecycle.ViewModel(), ViewModelInitializable {
        enum class State { INITIAL, LIST, LIST_NOBS, DETAILS, STATUSINFO }

        private var currentOrder: com.torvirex.taximan.pojo.Order? = null
        val currentData = MutableLiveData<Array<com.torvirex.taximan.pojo.Order>>()
        val selectedIndex = MutableLiveData<Int?>()
        val transientState = MutableLiveData<State>()
        val statusMessage = MutableLiveData<String>()
        val newOrderActivityIntent = MutableLiveData<Intent>()
        val newIncomingOrderRemoteId = MutableLiveData<Long?>()
        val newIncomingOrderRemoteIdMemo = MemoLiveData<Long?>(newIncomingOrderRemoteId)
        val newIncomingOrderFromAddress = MutableLiveData<String?>()
        val tickTimerTimedOut = MutableLiveData<Boolean>()

        /** The selected order (a copy taken when selectedIndex changes), or an empty Order. */
        fun currentOrder(): com.torvirex.taximan.pojo.Order = currentOrder ?: com.torvirex.taximan.pojo.Order()

        override fun initialize(activity: Activity) {
            transientState.value = State.INITIAL
            selectedIndex.observeForever { t ->
                if (t != null && t >= 0) {
                    try {
                        currentOrder = currentData.value!![t].clone()
                    } catch (e: Throwable) { e.printStackTrace() }
                } else currentOrder = null
            }
        }
    }
}
