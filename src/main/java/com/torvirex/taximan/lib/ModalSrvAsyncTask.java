/*
 * Adds a blocking spinner dialog to any server task: onPreExecute builds it from the connection's
 * context and posts its showing to the main looper, and onPostExecute posts its dismissal and then
 * passes the result on to the base class's callback.
 */
package com.torvirex.taximan.lib;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

public abstract class ModalSrvAsyncTask<TSrvUrlConnection>  extends BaseSrvAsyncTask<TSrvUrlConnection> {
    private ProgressDialog mPd;

    public ModalSrvAsyncTask(TSrvUrlConnection urlConn) {
        super(urlConn);
    }

    public ModalSrvAsyncTask(TSrvUrlConnection urlConn, OnPostExecCallback cb){
        super(urlConn, cb);
    }

    @Override
    protected void onPreExecute() {
        mPd = new ProgressDialog(getContext());
        mPd.setMessage("Please wait");
        mPd.setCancelable(false);
        mPd.setIndeterminate(true);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Handler hdlr = new Handler(Looper.getMainLooper());
        hdlr.post(new Runnable() {
            public void run() {
                try {
                    mPd.show();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * The dismiss is queued on the main looper, so it happens after the current main-thread work,
     * and any error it raises is printed rather than thrown.
     */
    public void hideModal(){
        Handler hdlr = new Handler(Looper.getMainLooper());
        hdlr.post(new Runnable() {
            public void run() {
                try {
                    mPd.dismiss();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    protected void onPostExecute(final Boolean result) {
        hideModal();
        super.onPostExecute(result);
    }
}
