/*
 * Picks a handler for an incoming JSON message by its "MessageId" string. For every handler built,
 * it also completes any waiting synchronous request whose id matches the message's "_X_Rq_Id". The
 * completion is started from the constructor's init block, so it happens even if dispatchMessage
 * is never called. Subclasses override dispatchMessage to act on the payload. plotIds is shared by
 * all instances, and PlotMessageHandler locks on it.
 */
package com.torvirex.taximan.controller

import com.torvirex.taximan.Application
import org.json.JSONException
import org.json.JSONObject

open class MessageHandler(val m: JSONObject) {

    companion object {
        /**
         * Holds the remote ids of the orders in the latest plot message, so the next plot message
         * can be compared against them.
         */
        val plotIds = HashSet<Long>()

        /**
         * An unknown id gets a base MessageHandler whose dispatchMessage returns false, though
         * building it still runs the request completion. Only UpdateLocation receives d.
         */
        fun getHandler(msg: JSONObject, d: Application.SyncRqData): MessageHandler {
            // getString throws JSONException if MessageId is absent, so the caller sees that
            // failure before any handler exists.
            val msgId = "" + msg.getString("MessageId")
            return when (msgId) {
                "Plot" -> {
                    PlotMessageHandler(msg)
                }
                "RegionsOverview" -> {
                    RegionsOverviewMessageHandler(msg)
                }
                "UpdateLocation" -> {
                    UpdateLocationMessageHandler(msg, d)
                }
                else -> {
                    MessageHandler(msg)
                }
            }
        }

    }

    init {
        // Complete any queued sync request waiting for this response id
        if (m.has("_X_Rq_Id")) {
            // The queue scan runs on the executor, so the emitter may complete after the
            // constructor returns and even after dispatchMessage.
            Application.getInstance().stpExecutor.execute {
                val sq = Application.getInstance().syncQueue
                synchronized(sq) {
                    val i = sq.iterator()
                    var e: Application.SyncQueueItem?
                    while (i.hasNext()) {
                        e = i.next()
                        // If _X_Rq_Id cannot be read as a long, l stays -1, and only a queued item
                        // whose rqId is also -1 matches.
                        var l = -1L
                        try {
                            l = m.getLong("_X_Rq_Id")
                        } catch (e: JSONException) {
                            // do nothing
                        }
                        // Every item with the matching id is sent the message and completed.
                        // Removal goes through the iterator so the scan can continue.
                        if (e?.rqId != null && e.rqId == l) {
                            e.emitter.onNext(m)
                            e.emitter.onComplete()
                            i.remove()
                        }
                    }
                }
            }
        }
    }

    /**
     * false tells the caller the message was not handled.
     */
    open fun dispatchMessage(): Boolean {
        return false
    }
}
