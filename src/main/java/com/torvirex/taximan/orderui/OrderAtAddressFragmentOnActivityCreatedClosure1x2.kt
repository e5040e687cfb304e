/*
 * Handles each order view state from the dashboard. It copies the order's id and addresses into
 * the fragment's view model, then wires the client-in-taxi, route, direction and cancel buttons.
 * It walks from the state to the order bundle to remote_id, and a missing link at any level shows
 * a toast instead. It finds each button through Util.findViewByIdWithPolling and hands it to its
 * own callback object, which gets the values captured here.
 */
package com.torvirex.taximan.orderui

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.R
import java.util.concurrent.atomic.AtomicReference

class OrderAtAddressFragmentOnActivityCreatedClosure1x2(private val viewModel: OrderAtAddressFragment.ViewModel,
                                  private val activity: FragmentActivity,
                                  private val fragment: OrderAtAddressFragment,
                                  private val app: Application) : Observer<DashboardActivity.ViewState.OrderViewState> {
    override fun onChanged(t: DashboardActivity.ViewState.OrderViewState?) {
        // A null state, a null order and an absent remote_id each fall through to the matching
        // elvis toast below, and the two inner levels share the text "Order is null".
        t?.let { state ->
            state.order?.let { orderArg ->
                orderArg.getLong("remote_id")?.let {
                    val remoteId = it
                    val fromAddress = orderArg.getString("from_address")
                    val toAddress = orderArg.getString("to_address")

                    // Stored as a string because the order-number observer and the cancel handler
                    // read orderId as text.
                    viewModel.orderId.value = remoteId.toString()

                    // A null from_address is appended after the label as the literal text null,
                    // through Kotlin string concatenation.
                    viewModel.fromAddress.value = activity.resources.getString(R.string.from) + fromAddress

                    viewModel.toAddress.value = activity.resources.getString(R.string.to) + toAddress

                    Util.findViewByIdWithPolling(
                            fragment,
                            R.id.btnClientInTaxi,
                            OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x1(remoteId, activity)
                    )

                    // A missing coordinate defaults to the Int 0, so the route callback may get
                    // either a String or an Int; hence the Any? type.
                    val toLat: Any? = orderArg.getString("to_lat") ?: 0
                    val toLon: Any? = orderArg.getString("to_lon") ?: 0

                    val myApp = com.torvirex.taximan.Application.getInstance()
                    // If getLocation returns null, both references below start as null.
                    val location = myApp.getLocation()

                    // Current position, shared with the route callback
                    val myLat = AtomicReference<Double?>(location?.latitude)
                    val myLon = AtomicReference<Double?>(location?.longitude)

                    Util.findViewByIdWithPolling(
                            fragment,
                            R.id.btnRoute,
                            OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x2(myLat, myLon, toLat, toLon, activity)
                    )

                    Util.findViewByIdWithPolling(
                            fragment,
                            R.id.btnDirection,
                            OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x3(activity)
                    )

                    Util.findViewByIdWithPolling(
                            fragment,
                            R.id.btnCancel,
                            OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x4(viewModel, fragment, remoteId)
                    )
                } ?: Toast.makeText(app, "Order is null", Toast.LENGTH_LONG).show()
            } ?: Toast.makeText(app, "Order is null", Toast.LENGTH_LONG).show()
        }
                ?: Toast.makeText(app, "OrderViewState is null", Toast.LENGTH_LONG).show()
    }
}
