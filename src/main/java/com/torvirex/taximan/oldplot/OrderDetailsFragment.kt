/*
 * Shows the order-details step of the plot flow and moves on to the minutes-to-arrive step. After
 * the activity exists, it gets the PlotActivity.ViewModel scoped to the activity and attaches a
 * click handler to the activity's btnNext. A click puts OrderMinutesToArriveFragment into
 * fragmentContainer in place of the current fragment and records the change on the back stack, so
 * Back returns to this screen.
 */
package com.torvirex.taximan.oldplot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider

class OrderDetailsFragment:Fragment() {
    companion object {
        val TAG = OrderDetailsFragment::class.java.simpleName
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_plot_order_details,container,false);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val model:PlotActivity.ViewModel = ViewModelProviders
            .of(activity!!,ViewModelProvider.Factory.newFromActivity(activity!!))
            .get(PlotActivity.ViewModel::class.java)
        ;

        val btnNext = activity!!.findViewById(R.id.btnNext) as Button
        btnNext.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                val fm = activity!!.supportFragmentManager!!;
                var t = fm.beginTransaction().addToBackStack("t1")
                var f = OrderMinutesToArriveFragment();
                t.replace(R.id.fragmentContainer,f);
                t.commit();
            }
        })
    }

}
