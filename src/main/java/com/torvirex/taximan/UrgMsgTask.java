/*
 * Retryable web-service task that passes its context, retry limit and optional callback to
 * RetryableWSAsyncTask, and runs the parent's doInBackground unchanged.
 */
package com.torvirex.taximan;

import android.content.Context;

class UrgMsgTask extends RetryableWSAsyncTask {

    public UrgMsgTask(Context ctx, int maxRetries) {
        super(ctx, maxRetries);
    }

    public UrgMsgTask(Context ctx, int maxRetries, BaseSrvAsyncTask.OnPostExecCallback callback) {
        super(ctx, maxRetries, callback);
    }

    @Override
    protected Boolean doInBackground(String... cmdParams) {
        return super.doInBackground(cmdParams);
    }
}
