/*
 * Runs server work as an Android background task that takes string parameters and ends with a
 * Boolean result. URL work goes to the held connection object, and every helper casts it to
 * SrvUrlConnection whatever type argument is used. A caller opens the connection through
 * openUrlConnection, which also applies connect and read timeouts from the settings registry, and
 * may then prepare a POST. When the task ends, the result is passed on the UI thread to the
 * optional callback.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public abstract class BaseSrvAsyncTask<TSrvUrlConnection> extends AsyncTask<String, Void, Boolean> {

    protected OnPostExecCallback mOnPostExecCallback;

    protected TSrvUrlConnection mSrvConnection;
    public BaseSrvAsyncTask (TSrvUrlConnection srvConn) {
        mSrvConnection = srvConn;
    }

    /**
     * The callback is told which task owns it, so its onPostExecute can reach the task through
     * getAsyncTask; a null callback here throws NullPointerException.
     */
    public BaseSrvAsyncTask (TSrvUrlConnection srvConn, OnPostExecCallback cb) {
        mSrvConnection = srvConn;
        mOnPostExecCallback = cb;
        mOnPostExecCallback.setAsyncTask(this);
    }

    public static String convertStreamToString(java.io.InputStream is) {
        return(SrvUrlConnection.convertStreamToString(is));
    }
    public static String inputStreamToString(InputStream is)
    {
        return(SrvUrlConnection.inputStreamToString(is));
    }

    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);

        // Only the two-argument constructor sets a callback, so a task made with the one-argument
        // constructor drops its result.
        if(mOnPostExecCallback != null)
            mOnPostExecCallback.onPostExecute(s);
    }
    public static abstract class OnPostExecCallback {
        public BaseSrvAsyncTask getAsyncTask() {
            return(mAsyncTask);
        }
        public void setAsyncTask(BaseSrvAsyncTask tsk) {
            mAsyncTask = tsk;
        }
        private BaseSrvAsyncTask mAsyncTask;
        public abstract void onPostExecute(Boolean result);
    }

    public URLConnection getUrlConnection() {
        // Throws ClassCastException if the held connection is not a SrvUrlConnection.
        return(((SrvUrlConnection)mSrvConnection).getUrlConnection());
    }

    public Context  getContext() {
        return(((SrvUrlConnection)mSrvConnection).getContext());
    }

    protected void preparePost(String updateMsg) throws java.net.ProtocolException {
        ((SrvUrlConnection)mSrvConnection).preparePost(updateMsg);
    }

    protected void openUrlConnection(String... params) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        ( (SrvUrlConnection)mSrvConnection).openUrlConnection(params);
        // Both timeouts are read from settings on each call and applied to the connection the
        // delegate has just opened.
        getUrlConnection().setConnectTimeout(SettingsRegistry.Companion.on(Application.getInstance()).getHttpConnectionTimeout());
        getUrlConnection().setReadTimeout(SettingsRegistry.Companion.on(Application.getInstance()).getHttpReadTimeout());
    }
}
