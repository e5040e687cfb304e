/*
 * Deprecated retrying web-service task that holds a list of models; its background step takes a
 * lock shared by every instance and gives it straight back, returning false only if interrupted
 * while waiting.
 */
package com.torvirex.taximan.db.sync;

import android.content.Context;

import com.torvirex.taximan.BaseSrvAsyncTask;
import com.torvirex.taximan.RetryableWSAsyncTask;
import com.torvirex.taximan.lib.db.Model;

import ext.Lock;

import java.util.ArrayList;

@Deprecated
public class DbSyncTask extends RetryableWSAsyncTask {
	private final static int MAX_RETRY_ATTEMPS = 5;
	/**
	 * Static, so all instances of this task wait on the same lock.
	 */
	private static Lock mLock = new Lock();
	ArrayList<Model> mModels = null;

	public DbSyncTask(Context ctx, ArrayList<Model> models) {
		super(ctx, MAX_RETRY_ATTEMPS);
		mModels = models;
	}

	public DbSyncTask(Context ctx, BaseSrvAsyncTask.OnPostExecCallback cb, ArrayList<Model> models) {
		super(ctx, MAX_RETRY_ATTEMPS, cb);
		mModels = models;
	}

	public ArrayList<Model> getModels() {
		return mModels;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			mLock.lock();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		mLock.unlock();
		return null;
	}
}
