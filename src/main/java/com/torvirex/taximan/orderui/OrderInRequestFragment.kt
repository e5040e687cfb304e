/*
 * Shows an order that is in request by binding views to two view models scoped to the host
 * activity. Once the activity exists, each target view is fetched through
 * Util.findViewByIdWithPolling, and only in its result callback are LiveData observers attached:
 * from and to addresses as HTML, order number, chosen minutes to arrive and a countdown. A button
 * opens CancelOrderDialogFragment with the current order id and shows a toast on failure. The
 * nested CancelButtonDialogFragment asks for confirmation and hands the choice to its Listener.
 */
package com.torvirex.taximan.orderui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.torvirex.taximan.Application
import com.torvirex.taximan.CancelOrderDialogFragment
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.NewOutboundMessageDialogFragment
import com.torvirex.taximan.OrderInRequestActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.util.StringUtils

import java.util.ArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor

class OrderInRequestFragment : Fragment() {
    internal val ex = ScheduledThreadPoolExecutor(1)

    companion object {
        internal val scheduledFutures: MutableList<ScheduledFuture<*>> = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_in_request, container)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Runs after onCreateView, so viewLifecycleOwner is ready for the observers below; if the
     * fragment has no activity, nothing is bound.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            Application.getInstance()
            // Scoping the model to the activity with this factory gives the same instance to every
            // lookup with this activity and class.
            val model = ViewModelProviders.of(activity, ViewModelProvider.Factory
                .newFromActivity(
                    activity
                )
            )[OrderInRequestActivity.ViewModel::class.java]

            // Observation starts only inside onResult, once the view is delivered; onFinished does
            // nothing here.
            Util.findViewByIdWithPolling(this, R.id.txtFromAddress, object: Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(v: TextView, f: Fragment) {
                    val txtFromAddress = v
                    // Tied to the view lifecycle, so the observer goes away with the view; a null
                    // address leaves the previous text in place.
                    model.fromAddress.observe(f.viewLifecycleOwner) { s ->
                        if (s != null) {
                            // API 24 and later take the flags overload, where compact mode
                            // separates block elements with single line breaks; older versions use
                            // the one-argument form.
                            txtFromAddress.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(
                                    StringUtils.transformPhoneNumbersForHtml(s),
                                    Html.FROM_HTML_MODE_COMPACT,
                                )
                            } else Html.fromHtml(
                                StringUtils.transformPhoneNumbersForHtml(
                                    s
                                )
                            )
                        }
                    }
                }

                override fun onFinished() {
                }

            })

            Util.findViewByIdWithPolling(this, R.id.txtToAddress, object: Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(v: TextView, f: Fragment) {
                    val txtToAddress = v
                    // Same rendering as the from address, for the destination.
                    model.toAddress.observe(f.viewLifecycleOwner) { s ->
                        if (s != null) {
                            txtToAddress.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(
                                    StringUtils.transformPhoneNumbersForHtml(s),
                                    Html.FROM_HTML_MODE_COMPACT,
                                )
                            } else {
                                Html.fromHtml(
                                    StringUtils.transformPhoneNumbersForHtml(
                                    s
                                )
                                )
                            }
                        }
                    }
                }

                override fun onFinished() {
                }

            })

            Util.findViewByIdWithPolling(this, R.id.txtOrderNum, object: Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(v: TextView, f: Fragment) {
                    val txtOrderNum = v
                    model.orderId.observe(f.viewLifecycleOwner) { s ->
                        if (s != null) {
                            // The order id is shown as is, with no formatting.
                            txtOrderNum?.text = s
                        }
                    }
                }

                override fun onFinished() {
                }

            })

            Util.findViewByIdWithPolling(this, R.id.btnNewMessage1, object: Util.SimpleResultCallback<Button, Fragment> {
                override fun onResult(v: Button, f: Fragment) {
                    val btnNewMsg1 = v
                    // The order id is read when the button is clicked, not when the listener is
                    // set, so it reflects the latest LiveData value and may be null.
                    btnNewMsg1.setOnClickListener { view ->
                        val orderId = model.orderId.value
                        val f1 = CancelOrderDialogFragment()
                        val args = Bundle()
                        // The cancel dialog reads the order id from its arguments under the key
                        // "orderId".
                        args.putString("orderId", orderId)
                        f1.arguments = args
                        f1.setSuccessCallback(object : NewOutboundMessageDialogFragment.SuccessCallback() {
                            // Nothing happens on success.
                            override fun onSuccess() {

                        }
                        })
                        f1.setFailCallback(object : NewOutboundMessageDialogFragment.FailCallback() {
                            override fun onFailure() {
                                // On failure the user gets a long toast saying there is no
                                // connection to the system and asking them to try again.
                                Toast.makeText(
                                    activity,
                                    "В момента няма връзка със системата. Моля опитайте отново.",
                                    Toast.LENGTH_LONG
                                ).show()
                        }
                        })

                        // The tag "canceldialog" identifies this dialog in the fragment manager it
                        // is shown with.
                        f1.show(activity.getFragmentManager(), "canceldialog")
                    }
                }

                override fun onFinished() {
                }

            })

            Util.findViewByIdWithPolling(this, R.id.minutes_to_arrive, object: Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(v: TextView, f: Fragment) {
                    val txtMinutesToArrive = v
                    model.minutesToArriveSelected.observe(f.viewLifecycleOwner) { minutesToArriveSelected ->
                        if (minutesToArriveSelected != null) {
                            // A selection of 7 is shown as "7" followed by a space and the mins
                            // string.
                            txtMinutesToArrive?.text = minutesToArriveSelected.toString() + " " + activity.getResources().getString(R.string.mins)
                        }
                    }
                }

                override fun onFinished() {
                }

            })

            Util.findViewByIdWithPolling(this, R.id.minutes_remaining, object: Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(txtMinutesRemaining: TextView, f: Fragment) {
                    // The default colors are saved before any change so they can be restored after
                    // the text has turned red.
                    val defColors = txtMinutesRemaining.textColors

                    model.timeToArriveRemaining.observe(f.viewLifecycleOwner) { minutesToArriveRemaining ->
                        if (minutesToArriveRemaining != null) {
                            // The value is treated as seconds: 125 gives "02", mins, "05", secs,
                            // because %02d pads each part to two digits.
                            val t = minutesToArriveRemaining.toLong()
                            txtMinutesRemaining?.text = String.format("%02d", (t / 60)) + " " + activity.getResources().getString(R.string.mins) + " " + String.format("%02d", (t % 60)) + " " + activity.getResources().getString(R.string.secs)

                            // At zero or below, the countdown text is replaced with the expiry
                            // message in red.
                            if (t <= 0) {
                                txtMinutesRemaining?.setTextColor(Color.RED)
                                txtMinutesRemaining?.text = activity.getResources().getString(R.string.arrival_time_expired)
                            } else {
                                // Restoring the saved colors keeps a later positive value from
                                // staying red after an expiry.
                                txtMinutesRemaining?.setTextColor(defColors)
                            }
                        }
                    }
                }

                override fun onFinished() {
                }

            })


            // The label is looked up in the whole activity hierarchy, not only this fragment's
            // view, and is handed to the orderId observer.
            var view = activity.findViewById<TextView>(R.id.lblOrderNumber)
            model.orderId.observe(viewLifecycleOwner, OrderInRequestFragmentOnActivityCreatedClosure1x7(view))

            // The dashboard model comes from the same activity and factory, so it is shared with
            // other lookups on this activity.
            val model1 = ViewModelProviders.of(
                activity, ViewModelProvider.Factory
                    .newFromActivity(activity))[DashboardActivity.ViewModel::class.java]

            // Dashboard view-state changes are passed to an observer that also gets the order
            // model, this fragment and the activity.
            model1.viewState.observe(viewLifecycleOwner, OrderInRequestFragmentOnActivityCreatedClosure1x8(model, this, activity))
        }
    }

    /**
     * Asks the user to confirm a cancellation and reports the chosen button, along with this
     * fragment, to the listener passed to the constructor.
     */
    class CancelButtonDialogFragment(var listener: Listener) : DialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Applies the app's alert dialog theme to the normal dialog style.
            setStyle(STYLE_NORMAL, R.style.AlertDialogTheme)
        }

        override fun onStart() {
            super.onStart()
            // Context.getColor needs API 23; this runs after super.onStart, which shows the
            // dialog, so both buttons exist by then.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Application.getInstance().getColor(R.color.NegativeBgDefault));
                (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Application.getInstance().getColor(R.color.Neutral1));
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The builder needs a context, so creating the dialog while detached throws
            // IllegalStateException.
            return activity?.let {
                val builder = AlertDialog.Builder(it)
                val fragment: DialogFragment = this
                // The positive button reports a confirmed cancel, and the negative button reports
                // a refusal.
                builder.setMessage(R.string.msg_cancel_order)
                    .setPositiveButton(R.string.cancel1, DialogInterface.OnClickListener { _, id ->
                        listener.onDialogPositiveClick(fragment)
                    })
                    .setNegativeButton(R.string.no, DialogInterface.OnClickListener {
                        _, id -> listener.onDialogNegativeClick(fragment)
                    })
                builder.create()
            } ?: throw IllegalStateException("Activity cannot be null")
        }

        /**
         * Implemented by the caller to act on the user's choice; each callback receives the dialog
         * fragment.
         */
        interface Listener {
            fun onDialogNegativeClick(dialog: DialogFragment)
            fun onDialogPositiveClick(dialog: DialogFragment)
        }
    }
}
