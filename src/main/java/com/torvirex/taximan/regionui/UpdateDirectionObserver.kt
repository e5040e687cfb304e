package com.torvirex.taximan.regionui

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.torvirex.taximan.Application
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * Receives the reply to the UpdateDirection request queued through Application.enqueueAndResync:
 * onNext gets the server's reply, onError a failure (e.g. "Timeout" when no reply came in time).
 * Both arrive on background threads, so the toasts are posted to the main looper.
 */
class UpdateDirectionObserver(private val adapter: RegionPickFragment.RecyclerAdapter) : Observer<JSONObject> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: JSONObject) {
        Log.d(adapter.TAG, "UpdateDirection reply: $t")
        toast("Посоката е обновена.")
    }

    override fun onError(e: Throwable) {
        Log.d(adapter.TAG, "UpdateDirection failed: " + e.message)
        toast("Устройството Ви няма връзка със системата. Моля опитайте отново.")
    }

    override fun onComplete() {}

    private fun toast(text: String) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(Application.getInstance(), text, Toast.LENGTH_LONG).show() }
    }
}
