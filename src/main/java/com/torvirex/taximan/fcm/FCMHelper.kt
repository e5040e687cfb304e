/*
 * Subscribes the app to a Firebase messaging topic and retries with exponential backoff until it
 * succeeds or the backoff gives up. A worker thread starts one subscription attempt at a time. The
 * task's listeners hand their work to the single-thread executor ex, which waits out the backoff
 * delay before letting the loop start the next attempt. The flags cf, ff and ssf are shared
 * between the loop and those executor tasks, and the outcome reaches result on the main thread.
 */
package com.torvirex.taximan.fcm

import android.os.Handler
import android.os.Looper
import com.google.api.client.util.ExponentialBackOff
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class FCMHelper {

    /**
     * Both methods default to doing nothing, so a caller overrides only the outcome it needs.
     */
    interface Result {
        fun onSuccess() {}
        fun onFailure() {}
    }

    companion object {

        /**
         * With one thread, listener tasks run one after another, so a sleep in one delays every
         * task queued behind it.
         */
        val ex = ScheduledThreadPoolExecutor(1)

        fun subscribeToTopicWithBackoff(
            topic: String,
            result: Result,
            ba: ExponentialBackOff? = null
        ): Future {
            // cf keeps the loop alive and is cleared on success or when the backoff stops; ff is
            // set only in the stop case.
            val cf = AtomicBoolean(true)
            val ff = AtomicBoolean(false)
            val f = Future()
            // Posting through a main-looper Handler makes onSuccess and onFailure run on the main
            // thread.
            val hm = Handler(Looper.getMainLooper())
            // The backoff is stateful: every nextBackOffMillis call advances it, so the delays
            // grow across attempts.
            val backoff = ba ?: ExponentialBackOff.Builder()
                .build()

            // Retries the subscription until it succeeds or the backoff gives up;
            // the loop runs on its own thread so the callbacks can still run on ex.
            Thread {
                val ssf = AtomicBoolean(false)
                while (cf.get()) {
                    if (!ssf.get()) {
                        // Setting ssf before subscribing stops the loop from starting another
                        // attempt until a listener task clears it.
                        ssf.set(true)
                        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                            .addOnCompleteListener { task ->
                                ex.execute {
                                    if (task.isSuccessful) {
                                        cf.set(false)
                                        hm.post { result.onSuccess() }
                                    } else {
                                        val m = backoff.nextBackOffMillis()
                                        // -1 is BackOff.STOP, meaning the retry budget is used up.
                                        if (m == -1L) {
                                            cf.set(false)
                                            ff.set(true)
                                        } else {
                                            // Sleeping here keeps ssf true for m milliseconds,
                                            // which spaces out the attempts.
                                            Thread.sleep(m)
                                        }
                                    }
                                    ssf.set(false)
                                }
                            }
                    }
                }
                // Success clears cf without setting ff, so only a backoff stop reports failure.
                if (ff.get()) {
                    hm.post { result.onFailure() }
                }
            }.start()
            // Returned at once, before any attempt has finished.
            return f
        }
    }

    class Future : java.util.concurrent.Future<Boolean> {

        private var result = false

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            TODO("not implemented")
        }

        override fun isCancelled(): Boolean {
            TODO("not implemented")
        }

        override fun isDone(): Boolean {
            TODO("not implemented")
        }

        override fun get(): Boolean {
            TODO("not implemented")
        }

        override fun get(timeout: Long, unit: TimeUnit): Boolean {
            TODO("not implemented")
        }
    }
}
