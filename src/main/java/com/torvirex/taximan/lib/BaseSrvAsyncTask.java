/*
 * Abstract base for server tasks that run on AsyncTask with string parameters and a Boolean
 * result. It keeps a connection object of a generic type, yet every connection helper casts it to
 * SrvUrlConnection, so the type argument must be that class or a subclass or those calls throw
 * ClassCastException. Subclasses open the connection, prepare a POST and read streams through
 * these helpers in doInBackground; onPostExecute then hands the result to an optional callback
 * that holds a reference back to the task.
 */
package com.torvirex.taximan.lib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public abstract class BaseSrvAsyncTask<TSrvUrlConnection> extends AsyncTask<String, Void, Boolean> {
	protected TSrvUrlConnection mSrvConnection;
	protected OnPostExecCallback mOnPostExecCallback = null;

	public BaseSrvAsyncTask(TSrvUrlConnection srvConn){
		mSrvConnection = srvConn;
	}

	/**
	 * cb must not be null here, since the task is registered on it at once.
	 */
	public BaseSrvAsyncTask(TSrvUrlConnection srvConn, OnPostExecCallback cb){
		mSrvConnection = srvConn;
		mOnPostExecCallback = cb;
		mOnPostExecCallback.setAsyncTask(this);
	}

	public static String convertStreamToString(java.io.InputStream is) {
		return SrvUrlConnection.convertStreamToString(is);
	}

	public static String inputStreamToString(InputStream in){
		return SrvUrlConnection.inputStreamToString(in);
	}

	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (mOnPostExecCallback != null) {
			mOnPostExecCallback.onPostExecute(result);
		}
	}

	public URLConnection getUrlConnection(){
		return ((SrvUrlConnection) mSrvConnection).getUrlConnection();
	}

	public Context getContext(){
		return ((SrvUrlConnection) mSrvConnection).getContext();
	}

	protected void preparePost(String updateMsg) throws ProtocolException {
		((SrvUrlConnection) mSrvConnection).preparePost(updateMsg);
	}

	protected void openUrlConnection(String... connParams)
	throws
	IOException,
	CertificateException,
	NoSuchAlgorithmException,
	KeyStoreException,
	KeyManagementException
	{
		((SrvUrlConnection) mSrvConnection).openUrlConnection(connParams);
	}

	public static abstract class OnPostExecCallback {
		private BaseSrvAsyncTask mAsyncTask;
		public BaseSrvAsyncTask getAsyncTask(){
	        return mAsyncTask;
        }
		public void setAsyncTask(BaseSrvAsyncTask tsk){
			mAsyncTask = tsk;
		}
		public abstract void onPostExecute(Boolean result);
	}

}
