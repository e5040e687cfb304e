/*
 * Shows a plot order's details and moves on to OrderMinutesToArriveFragment when the Next button
 * is pressed. Once the activity exists, the button is found by polling and gets a click listener.
 * That listener replaces the content of fragmentContainer and records the step on the back stack
 * under "t1", so pressing back returns here.
 */
package com.torvirex.taximan.plot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.Util

class OrderDetailsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_plot_order_details,
            container,
            false
        )

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Gets the activity-scoped PlotActivity.ViewModel, the same instance the other plot
        // fragments of this activity use.
        val model = ViewModelProviders.of(
            requireActivity(),
            ViewModelProvider.Factory.newFromActivity(requireActivity())
        )
            .get(PlotActivity.ViewModel::class.java)

        this.activity?.let { f ->

            Util.findViewByIdWithPolling(this, R.id.btnNext, object :
                Util.SimpleResultCallback<View, Fragment> {
                override fun onResult(result: View, from: Fragment) {
                    (result as Button).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // Recording the transaction on the back stack lets the back button
                                // undo the replacement and bring this fragment back.
                                val t =
                                    f.supportFragmentManager.beginTransaction()
                                        .addToBackStack("t1")
                                t.replace(
                                    R.id.fragmentContainer,
                                    OrderMinutesToArriveFragment()
                                )
                                // commit only schedules the transaction; the fragment swap runs
                                // later on the main thread, not at once.
                                t.commit()
                            }
                        }
                    )

                }

                override fun onFinished() {

                }

            })

        }
    }
}
