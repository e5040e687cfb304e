/*
 * Post-execution callback that ignores the result: onPostExecute does nothing.
 */
package com.torvirex.taximan.orderui

import com.torvirex.taximan.BaseSrvAsyncTask

class MessagesFragmentOnActivityCreatedOnResultAlertDialogTskClosure1x4x1x1x2x1x1 : BaseSrvAsyncTask.OnPostExecCallback() {
    override fun onPostExecute(result: Boolean) {

    }
}
