/*
 * Fragment that inflates the initial-timer layout and offers yes and no answers for a new order.
 * Each answer only writes INTERESTED or NOT_INTERESTED into the view model's transientState. The
 * view model is scoped to the activity, so any fragment of that activity that asks for the same
 * class gets the same instance and can react to the choice. The countdown is read from
 * timerTickValue2 and shown on the no button. The wiring happens in onActivityCreated, which runs
 * after onCreateView has supplied the view.
 */
package com.torvirex.taximan.orderui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider

class OrderInitialTimerFragmentPlot : Fragment() {
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = requireActivity()


        // The view model is scoped to the activity, not this fragment, so state outlives this
        // fragment. The custom factory is cast to the androidx factory type.
        val vm = ViewModelProviders.of(
                activity,
                ViewModelProvider.Factory.newFromActivity(requireActivity()) as androidx.lifecycle.ViewModelProvider.Factory
        )[OrderInitialFragmentPlot.ViewModel::class.java]

        // Without a view, no buttons or observers are set up.
        val v = this@OrderInitialTimerFragmentPlot.view ?: return


        val btnNewOrderInitialYes = v.findViewById<View>(R.id.btnNewOrderInitialYes) as Button
        btnNewOrderInitialYes.setOnClickListener{
            vm.transientState.value = OrderInitialFragmentPlot.ViewModel.State.INTERESTED
        }
        val btnNewOrderInitialNo = v.findViewById<View>(R.id.btnNewOrderInitialNo) as Button
        LocalBroadcastManager.getInstance(requireContext())


        // For example, a tick of 5 gives the cancel label followed directly by "5", with no
        // separator. A null tick shows the label alone.
        vm.timerTickValue2.observe(viewLifecycleOwner, Observer {
            btnNewOrderInitialNo.text = "${Application.getInstance().resources.getText(R.string.cancel)}${it ?: ""}"
        })

        btnNewOrderInitialNo.setOnClickListener{
            vm.transientState.value = OrderInitialFragmentPlot.ViewModel.State.NOT_INTERESTED
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val v = inflater.inflate(R.layout.fragment_order_initial_timer, container, false)
        return v
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        private val TAG = OrderInitialTimerFragmentPlot::class.java.canonicalName
    }
}
