package com.torvirex.taximan.orderui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** NewOrderTimerTick: "val" is the main timer (timerTickValue), "val2" the initial timer (timerTickValue2). */
class TimerTickReceiver(private val vm: OrderInitialFragmentPlot.ViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        vm.timerTickValue.value = intent.getLongExtra("val", 0).toString()
        vm.timerTickValue2.value = intent.getLongExtra("val2", 0).toString()
    }
}
