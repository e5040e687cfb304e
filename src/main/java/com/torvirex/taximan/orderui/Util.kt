/*
 * Static helpers install an APK file through a PackageInstaller session, format dates in the
 * Europe/Sofia zone, and wait for a view with a given id to appear. Each findViewByIdWithPolling
 * overload builds a Runnable that runs once on the calling thread and then re-posts itself to a
 * main-looper Handler with a growing delay. It completes a CompletableFuture with the view, or
 * with an exception once the polls are spent. FutureCombiner waits for several such futures on
 * pool threads and posts their results, in input order, to the main thread.
 */
package com.torvirex.taximan.orderui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.Application
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java9.util.concurrent.CompletableFuture

class Util {

    companion object {


        /**
         * Action set on the intent through which the install session reports its status.
         */
        private const val PACKAGE_INSTALLED_ACTION =
            "com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED"

        /**
         * Streams the file at assetName into the session entry named "package"; offset 0 and
         * length -1 tell the installer that the total size is not known in advance. Both streams
         * are closed by use, even when a read or write throws.
         */
        private fun addApkToInstallSession(assetName: String, session: PackageInstaller.Session) {
            session.openWrite("package", 0, -1).use { packageInSession ->
                java.io.FileInputStream(assetName).use { `is` ->
                    val buffer = ByteArray(16384)
                    var n: Int
                    // read returns -1 at end of file, which ends the loop.
                    while (`is`.read(buffer).also { n = it } >= 0) {
                        packageInSession.write(buffer, 0, n)
                    }
                }
            }
        }

        /**
         * Creates a full-install session, copies the APK into it and commits it. Commit reports
         * through a PendingIntent that starts the runtime class of context with
         * PACKAGE_INSTALLED_ACTION. Any failure abandons the session and rethrows; the finally
         * block closes the session after either a commit or an abandon.
         */
        @Throws(IOException::class)
        fun InstallPackageAndroidQAndAbove(context: Context, filePath: String, packageName: String) {
            var session: PackageInstaller.Session? = null
            try {
                val packageInstaller: PackageInstaller = context.packageManager.packageInstaller
                val params =
                    PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)


                val sessionId: Int = packageInstaller.createSession(params)
                session = packageInstaller.openSession(sessionId)
                addApkToInstallSession(filePath, session);
                val intent = Intent(context, context::class.java)
                intent.setAction(PACKAGE_INSTALLED_ACTION)
                // FLAG_MUTABLE lets the installer add its status extras to this intent when it
                // fires.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_MUTABLE
                )
                val statusReceiver: IntentSender = pendingIntent.intentSender
                session.commit(statusReceiver)
            } catch (e: Exception) {
                // session is still null if createSession or openSession threw, and then there is
                // nothing to abandon.
                if (session != null) {
                    session.abandon()
                }
                throw e
            } finally {
                session?.close()
            }
        }

        fun test1() {}

        /**
         * The pattern gives the day, the full month name in the default locale and 24-hour time,
         * e.g. "05 March 14:30". A new SimpleDateFormat is built on each call because instances
         * are not thread-safe.
         */
        fun formatDate(d: Date): String {
            val dfOut: DateFormat = SimpleDateFormat("dd MMMM HH:mm")
            dfOut.timeZone = TimeZone.getTimeZone("Europe/Sofia")
            val s = dfOut.format(d)
            return s
        }

        /**
         * This is deprecated. convert to simple method and have FutureCombiner
         * combine the results of future
         *
         *
         */
        @Deprecated("Use FutureCombiner instead. It can be used for single-item finds." +
                " It does not work reliably if you are waiting for the last item, expecting " +
                "all previous items to be defined " +
                "in the view hierarchy.")
        /**
         * Polls the fragment's view; the first lookup happens synchronously on the caller's
         * thread. With the defaults, re-posts wait 200, 400, 800 ms and so on, doubling each time.
         * After 20 re-posts the total wait is 200 × (2^20 − 1) ms, about 58 hours, before failure.
         */
        fun <C: View, T: Fragment> findViewByIdWithPolling(
            fragment: T,
            id: Int,
            cb: SimpleResultCallback<in C, in T>,
            initialTimeout: Long=200,
            pollCount: Int = 20,
            factor: Int = 2
        ): Future<C> {
            val h = Handler(Looper.getMainLooper())
            val f = CompletableFuture<C>()
            val r1: Runnable = object : Runnable {
                var cnt = 0;
                var currentDelay = initialTimeout;
                var delayFactor = factor;

                override fun run() {
                    val v = fragment.view?.findViewById<C>(id)
                    // cnt++ compares the old value, so there are pollCount re-posts and pollCount
                    // + 1 lookups. With pollCount = 2, cnt goes 0→1, 1→2, then 2 fails the test
                    // and becomes 3. That is why the else branch sees cnt > pollCount whenever v
                    // is null.
                    if (v == null && cnt++ < pollCount) {
                        h.postDelayed(this, currentDelay);
                        currentDelay *= delayFactor;
                    }
                    else {
                        if(v != null) {
                            // The future completes before the callback runs, so the callback
                            // already sees it done.
                            f.complete(v)
                            cb.onResult(v, fragment);
                        }
                        else {
                            // all polls used up
                            if(cnt > pollCount) {
                                // onFinished is called only on failure, just before the future
                                // fails.
                                cb.onFinished();
                                val exception = java.lang.Exception("Not found");
                                f.completeExceptionally(exception)
                            }
                        }
                    }
                }

            }
            r1.run();
            return f;
        }

        /**
         * Same polling without callbacks; while the fragment has no view yet, the lookup yields
         * null and counts as a miss.
         */
        fun <C: View> findViewByIdWithPolling(
            fragment: Fragment,
            id: Int,
            initialTimeout: Long = 200,
            pollCount: Int = 20,
            factor: Int = 2
        ): Future<C> {
            val h = Handler(Looper.getMainLooper())
            val f = CompletableFuture<C>()
            val r1: Runnable = object : Runnable {
                var cnt = 0;
                var currentDelay = initialTimeout;
                var delayFactor = factor;

                override fun run() {
                    val v = fragment.view?.findViewById<C>(id)
                    if (v == null && cnt++ < pollCount) {
                        h.postDelayed(this, currentDelay);
                        currentDelay *= delayFactor;
                    }
                    else {
                        if(v != null) {
                            f.complete(v)
                        }
                        else {
                            // all polls used up
                            if(cnt > pollCount) {
                                val exception = java.lang.Exception("Not found");
                                f.completeExceptionally(exception)
                            }
                        }
                    }
                }

            }
            r1.run();
            return f;
        }

        /**
         * Polls the activity's hierarchy directly rather than a fragment's view.
         */
        fun <C: View> findViewByIdWithPolling(
            activity: FragmentActivity,
            id: Int,
            initialTimeout: Long = 200,
            pollCount: Int = 20,
            factor: Int = 2
        ): Future<C> {
            val h = Handler(Looper.getMainLooper())
            val f = CompletableFuture<C>()
            val r1: Runnable = object : Runnable {
                var cnt = 0;
                var currentDelay = initialTimeout;
                var delayFactor = factor;

                override fun run() {
                    // An exception from findViewById is treated like a missing view and uses up
                    // one poll.
                    val v = try { activity.findViewById<C>(id) } catch(e: java.lang.Exception) { null}
                    if (v == null && cnt++ < pollCount) {
                        h.postDelayed(this, currentDelay);
                        currentDelay *= delayFactor;
                    }
                    else {
                        if(v != null) {
                            f.complete(v)
                        }
                        else {
                            // all polls used up
                            if(cnt > pollCount) {
                                val exception = java.lang.Exception("Not found");
                                f.completeExceptionally(exception)
                            }
                        }
                    }
                }

            }
            r1.run();
            return f;
        }

        /**
         * Activity variant with callbacks. findViewById is not wrapped here, so an exception
         * leaves run on whichever thread is polling: on the caller's thread for the first attempt,
         * and on the main thread after that.
         */
        fun <C: View, T: FragmentActivity> findViewByIdWithPolling(
            ctx: T,
            id: Int,
            cb: SimpleResultCallbackActivity<in C, in T>,
            initialTimeout: Long=200,
            pollCount: Int = 20,
            factor: Int = 2
        ): Future<C> {
            val h = Handler(Looper.getMainLooper())
            val f = CompletableFuture<C>()
            val r1: Runnable = object : Runnable {
                var cnt = 0;
                var currentDelay = initialTimeout;
                var delayFactor = factor;

                override fun run() {
                    val v = ctx.findViewById<C>(id)
                    if (v == null && cnt++ < pollCount) {
                        h.postDelayed(this, currentDelay);
                        currentDelay *= delayFactor;
                    }
                    else {
                        if(v != null) {
                            f.complete(v)
                            cb.onResult(v, ctx);
                        }
                        else {
                            // all polls used up
                            if(cnt > pollCount) {
                                cb.onFinished();
                                f.completeExceptionally(java.lang.Exception("Not found"))
                            }
                        }
                    }
                }

            }
            r1.run();
            return f;
        }
    }

    /**
     * Receives the found view together with its fragment; onFinished is called only when polling
     * ends without a view.
     */
    interface SimpleResultCallback<T : View, C : Fragment> {
        fun onFinished();
        fun onResult(v: T, f: C);
    }

    /**
     * Activity counterpart of SimpleResultCallback with the same calling rules.
     */
    interface SimpleResultCallbackActivity<T : View, C : FragmentActivity> {
        fun onFinished();
        fun onResult(v: T, c: C);
    }

    class FutureCombiner<T>(vararg futures: Future<T>) {
        private val futures: List<Future<T>>
        private val countDownLatch: CountDownLatch
        private val results: MutableList<T>;
        private var exception: Exception?= null;
        /**
         * Maps each future's position to its value so that results can be put back in input order
         * whatever order the futures finish in. It is guarded by its own monitor because several
         * pool threads write to it.
         */
        private val itemsFound = HashMap<Int, T>(futures.size);

        init {
            this.futures = futures.asList()
            // The count equals the number of futures. With no futures, await returns at once and
            // the callback gets an empty list and a null exception.
            countDownLatch = CountDownLatch(futures.size)
            results = ArrayList<T>(futures.size);
        }

        fun whenAllComplete(callback: (list: List<T>, ex: Exception?) -> Unit) {

            var i = 0;
            countDownLatch.apply {
                for(f in futures) {
                    val index = i++;
                    // Each future gets its own pool task blocked on get, so slow futures do not
                    // hold each other up. Each task counts down exactly once, in finally, so a
                    // failed get still releases the waiter.
                    CompletableFuture.runAsync({
                        try {
                            val item = f.get();
                            synchronized(itemsFound) { itemsFound[index] = item }
                        } catch(ex: Exception) {
                            // Only the last exception is kept, and a failed future adds no entry
                            // to itemsFound.
                            synchronized(itemsFound) { exception = ex }
                        } finally {
                            countDown()
                        }
                    })
                }
            };


            // Waits on another pool thread so that the caller is never blocked.
            CompletableFuture.runAsync {
                countDownLatch.await()

                // Collects in index order and skips failures: for futures A, B and C where B
                // fails, the list is [A, C] and the exception is B's.
                for(j in 0 until futures.size) {
                    itemsFound[j]?.let { results.add(it) }
                }
                // The callback always runs on the main thread, so it may touch views.
                Handler(Looper.getMainLooper()).post({
                    callback(results, exception)
                });
            }
        }

    }
}
