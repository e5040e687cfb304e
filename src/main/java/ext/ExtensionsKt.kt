/*
 * Suspends while an AlertDialog is shown and resumes with true for the positive button or false
 * for the negative one.
 */
@file:JvmName("ExtensionsKt")

package ext

import android.app.AlertDialog
import android.content.DialogInterface
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun AlertDialog.await(positiveText: String, negativeText: String) = suspendCancellableCoroutine<Boolean> { continuation ->
    val listener = DialogInterface.OnClickListener { _, which ->
        when (which) {
            AlertDialog.BUTTON_POSITIVE -> continuation.resume(true)
            AlertDialog.BUTTON_NEGATIVE -> continuation.resume(false)
        }
    }
    setButton(AlertDialog.BUTTON_POSITIVE, positiveText, listener)
    setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, listener)
    // Closing the dialog without pressing a button cancels the waiting coroutine.
    setOnCancelListener { continuation.cancel() }

    // If the caller is cancelled, the dialog is dismissed.
    continuation.invokeOnCancellation {
        dismiss()
    }

    show()

}
