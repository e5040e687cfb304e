/*
 * Holds one typed value with change tracking for a transactional model layer. The first value
 * passed to setStorage becomes the committed baseline; later values that differ are marked dirty
 * and announced through the observable. transactionCommitted promotes the current value to the
 * baseline, while transactionRolledBack restores the baseline. Callers coordinate concurrent
 * access themselves through acquireLock and releaseLock.
 */
package com.torvirex.taximan.lib.db;

import java.util.concurrent.locks.ReentrantLock;

public class Bucket<T>
{
	
	protected T mStorage;
	/**
	 * Last committed value, which rollbackDirty copies back into mStorage.
	 */
	protected T mPreviousStorage;
	protected Observable mUpdatedObservable = new Observable();
	protected boolean mDirty = false;
	protected boolean mCommitted = true;
	/**
	 * True until the first setStorage call, which accepts the value unconditionally and also
	 * stores it as the baseline.
	 */
	protected boolean mInitial = true;
	protected ReentrantLock mLock = new ReentrantLock();
	
	private DataType mType;

	public Bucket() {}
	
	/**
	 * Copies the value and baseline of a boxed number or String. For any other type both stay
	 * null, and the flags, lock and observable start fresh rather than being copied.
	 */
	@SuppressWarnings("unchecked")
	public Bucket(Bucket<T> initializer)
	{
		if ( initializer.mStorage instanceof Float )
		{
			mStorage = (T)Float.valueOf(((Float)initializer.mStorage).floatValue());
			mPreviousStorage = (T)Float.valueOf(((Float)initializer.mPreviousStorage).floatValue());
		}
		else if ( initializer.mStorage instanceof Double )
		{
			mStorage = (T)Double.valueOf(((Double)initializer.mStorage).doubleValue());
			mPreviousStorage = (T)Double.valueOf(((Double)initializer.mPreviousStorage).doubleValue());
		}
		else if ( initializer.mStorage instanceof Long )
		{
			mStorage = (T)Long.valueOf(((Long)initializer.mStorage).longValue());
			mPreviousStorage = (T)Long.valueOf(((Long)initializer.mPreviousStorage).longValue());
		}
		else if ( initializer.mStorage instanceof Integer )
		{
			mStorage = (T)Integer.valueOf(((Integer)initializer.mStorage).intValue());
			mPreviousStorage = (T)Integer.valueOf(((Integer)initializer.mPreviousStorage).intValue());
		}
		else if ( initializer.mStorage instanceof String )
		{
			mStorage = (T)String.valueOf(initializer.mStorage);
			mPreviousStorage = (T)String.valueOf(initializer.mPreviousStorage);
		}
	}

	@SuppressWarnings("unchecked")
	public Bucket(T val)
	{
		// Any other type, including null, leaves the bucket empty and still initial. A supported
		// value becomes the baseline but, through setStorage, is also marked dirty, uncommitted
		// and announced.
		T copied = null;
		if ( val instanceof Float )
			copied = (T)Float.valueOf(((Float)val).floatValue());
		else if ( val instanceof Double )
			copied = (T)Double.valueOf(((Double)val).doubleValue());
		else if ( val instanceof Long )
			copied = (T)Long.valueOf(((Long)val).longValue());
		else if ( val instanceof Integer )
			copied = (T)Integer.valueOf(((Integer)val).intValue());
		else if ( val instanceof String )
			copied = (T)String.valueOf(val);
		
		if ( copied != null )
			setStorage(copied);
	}

	public void acquireLock()
	{
		mLock.lock();
	}
	
	public void releaseLock()
	{
		mLock.unlock();
	}
	
	public T getPreviousStorage()
	{
		return mPreviousStorage;
	}
	
	public boolean isCommitted() {
		return mCommitted;
	}

	public boolean isDirty()
	{
		return mDirty;
	}
	
	public void transactionCommitted()
	{
		mPreviousStorage = mStorage;
		mDirty = false;
		mCommitted = true;
	}
	
	public void transactionRolledBack()
	{
		// Restores the baseline and clears dirty but leaves mCommitted false, which distinguishes
		// a rolled-back bucket from a committed one.
		rollbackDirty();
		clearDirtyFlag();
		mCommitted = false;
	}
	
	public void rollbackDirty()
	{
		mStorage = mPreviousStorage;
	}
	
	private void clearDirtyFlag()
	{
		mDirty = false;
	}
	
	public Observable getUpdatedObservable()
	{
		return mUpdatedObservable;
	}
	
	public T getStorage() {
		return mStorage;
	}
	
	public void setStorage(T s) {
		setStorage(s, true);
	}

	public void setStorage(T s, boolean trackDirty)
	{
		// A value equal to the current one is ignored after the first call, so there is no dirty
		// mark or notification; a null mStorage always accepts. With trackDirty false the value
		// changes silently.
		if ( mInitial || mStorage == null || ! mStorage.equals(s) )
		{
			if ( mInitial )
			{
				mPreviousStorage = s;
				mInitial = false;
			}
			
			mStorage = s;
			if ( trackDirty )
			{
				mDirty = true;
				mCommitted = false;
				mUpdatedObservable.setChanged();
				mUpdatedObservable.notifyObservers(this);
				mUpdatedObservable.clearChanged();
			}
		}
	}

	public DataType getType() {
		return mType;
	}

	public void setType(DataType type) {
		mType = type;
	}	
	
	@Override
	public String toString()
	{
		return mStorage == null ? null : mStorage.toString();
	}
}
