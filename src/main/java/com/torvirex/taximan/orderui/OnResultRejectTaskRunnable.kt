package com.torvirex.taximan.orderui

/** Declines the offered order from the minutes dialog's result: the same commit as RejectTaskRunnable (12 becomes 9). */
class OnResultRejectTaskRunnable(orderId: String) : RejectTaskRunnable(orderId)
