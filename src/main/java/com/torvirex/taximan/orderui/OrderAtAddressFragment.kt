/*
 * Shows an order at its address and wires its controls, starting from onActivityCreated once the
 * host activity exists. It fetches two view models scoped to the host activity, so their data is
 * shared with that activity and its other fragments. The order number label is bound straight from
 * the shared view model. All remaining wiring is handed to separate closure objects: one observes
 * the dashboard view state, and the others get views through Util.findViewByIdWithPolling. Every
 * observer is tied to viewLifecycleOwner, so it stops when this fragment's view is destroyed.
 */
package com.torvirex.taximan.orderui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.OrderInRequestActivity
import com.torvirex.taximan.R

class OrderAtAddressFragment : Fragment() {
    companion object {
        /**
         * Request code passed to startActivityForResult when the region picker is opened, so the
         * returned result can be matched to that request.
         */
        val RQCODE_REGION_PICKED = 1
    }

    /**
     * Empty subclass, used only as the key that gives this screen its own activity-scoped
     * instance.
     */
    class ViewModel : OrderInRequestActivity.ViewModel() {

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_order_at_address, container)
    }

    override fun onResume() {
        super.onResume()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        activity?.let{ activity ->
            val app = Application.getInstance()
            // Scoped to the activity rather than the fragment, so a recreated fragment gets the
            // same instances back.
            val viewModel = ViewModelProviders.of(activity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(activity))[ViewModel::class.java]
            val dashboardViewModel = ViewModelProviders.of(activity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(activity))[DashboardActivity.ViewModel::class.java]
            // The label is looked up in the activity's layout, not the fragment's; a missing label
            // or a null id leaves the text unchanged.
            val orderNumView = activity.findViewById<TextView>(R.id.lblOrderNumber); viewModel.orderId.observe(viewLifecycleOwner, Observer { t ->
                t?.let { orderNumView?.text = "№: ${t}" }
            })

            dashboardViewModel.viewState.observe(
                viewLifecycleOwner, OrderAtAddressFragmentOnActivityCreatedClosure1x2(viewModel, activity, this,
                    app)
            )
            // Each call receives a callback object that gets the view once it is found.
            Util.findViewByIdWithPolling(this, R.id.txtOrderNum, OrderAtAddressFragmentOnActivityCreatedClosure1x3(viewModel))
            Util.findViewByIdWithPolling(this, R.id.txtFromAddress, OrderAtAddressFragmentOnActivityCreatedClosure1x4(viewModel))
            Util.findViewByIdWithPolling(this, R.id.txtToAddress, OrderAtAddressFragmentOnActivityCreatedClosure1x5(viewModel))
            Util.findViewByIdWithPolling(this, R.id.btnNewMessage1, OrderAtAddressFragmentOnActivityCreatedClosure1x6(viewModel, this, activity))
        }
    }


}
