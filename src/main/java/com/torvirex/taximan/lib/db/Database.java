/*
 * Wraps an SQLiteOpenHelper with one reentrant lock that serializes transaction handling and every
 * query, insert, update and delete. At most one current Transaction is tracked; begin, commit and
 * rollback replace it under the lock, and beginOrGetTransaction reuses it while it is unfinished.
 * SQLite errors are rethrown as Database.Exception, with constraint violations on insert and
 * update rethrown as ConstraintException. Store objects are created lazily and cached per model
 * class, and the model-level find, findOrInstantiate and delete calls delegate to them.
 */
package com.torvirex.taximan.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Database
{
	private static final String TAG = Database.class.getSimpleName();
	
	protected HashMap<Class<? extends Model>, Store> mStoresMap = new HashMap<Class<? extends Model>, Store>();
	protected SQLiteOpenHelper mDbHelper;
	protected Transaction mCurrentTransaction;
	/**
	 * Reentrant, so the thread holding it for an open transaction can still call the query and
	 * write methods, each of which locks again.
	 */
	protected ReentrantLock mTransactionLock = new ReentrantLock();
	
	public static class Exception extends java.lang.Exception
	{
		java.lang.Exception mInnerException;

		public Exception(java.lang.Exception innerException)
		{
			super(innerException);
			mInnerException = innerException;
		}

		public Exception() {}
	}

	public static class ConstraintException extends Exception
	{
		public ConstraintException(java.lang.Exception innerException) {
			super(innerException);
		}
	}

	public Database(SQLiteOpenHelper dbHelper)
	{
		mDbHelper = dbHelper;
	}

	/**
	 * Takes the lock without releasing it, so the calling thread holds the database until commit
	 * or rollback drops that hold; other threads calling any locked method block meanwhile.
	 */
	public Transaction beginTransaction()
	{
		acquireLock();
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		mCurrentTransaction = new Transaction(db, this);
		return mCurrentTransaction;
	}
	
	public void acquireLock()
	{
		mTransactionLock.lock();
	}
	
	public void releaseLock()
	{
		mTransactionLock.unlock();
	}
	
	/**
	 * Reentrancy lets the nested beginTransaction lock again, and its lasting hold survives this
	 * method's final release.
	 */
	public Transaction beginOrGetTransaction()
	{
		acquireLock();
		try	{
			if ( inTransaction() )
				return mCurrentTransaction;
			else
				return beginTransaction();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Commit drops the old transaction's hold and beginTransaction takes a new one, while this
	 * method's own hold keeps other threads from running in between.
	 */
	public Transaction commitAndBeginNewTransaction()
	{
		acquireLock();
		try
		{
			commit();
			return beginTransaction();
		}
		finally {
			releaseLock();
		}
	}
	
	public Transaction rollbackAndBeginNewTransaction()
	{
		acquireLock();
		try
		{
			rollback();
			return beginTransaction();
		}
		finally
		{
			releaseLock();
		}
	}
	
	public void commit()
	{
		acquireLock();
		try
		{
			if ( mCurrentTransaction != null )
			{
				mCurrentTransaction.commit();
				mCurrentTransaction = null;
				// This release drops the hold taken by beginTransaction; the finally block
				// balances this method's own acquire. With no transaction, only the balanced pair
				// runs.
				releaseLock();
			}
		}
		finally
		{
			releaseLock();
		}
	}
	
	public void rollback()
	{
		acquireLock();
		try
		{
			if ( mCurrentTransaction != null )
			{
				mCurrentTransaction.rollback();
				mCurrentTransaction = null;
				releaseLock();
			}
		}
		finally
		{
			releaseLock();
		}
	}
	
	public Transaction getCurrentTransaction() {
		return mCurrentTransaction;
	}
	
	/**
	 * Rolls back only an unfinished transaction, releasing its hold; a finished or absent one is
	 * left as is.
	 */
	public void finalizeTransaction()
	{
		acquireLock();
		try
		{
			if ( inTransaction() ) rollback();
		}
		finally
		{
			releaseLock();
		}
	}
	
	private boolean inTransaction()
	{
		Transaction current = getCurrentTransaction();
		return ( current != null && ! current.isFinished() ) ? true : false;
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) throws Exception
	{
		try
		{
			acquireLock();
			
			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			// The cursor is returned after the finally block releases the lock, so reading rows
			// from it is not covered by the lock.
			return db.rawQuery(sql, selectionArgs);
		}
		catch ( SQLiteException ex )
		{
			throw new Exception(ex);
		}
		finally
		{
			releaseLock();
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues cv) throws Exception
	{
		try
		{
			acquireLock();
			
			// CONFLICT_REPLACE makes a row with a clashing unique key replace the existing row
			// instead of failing.
			return mDbHelper.getWritableDatabase().insertWithOnConflict(table, nullColumnHack, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch (SQLiteConstraintException ex)
		{
			throw new ConstraintException(ex);
		}
		catch ( SQLiteException ex )
		{
			throw new Exception(ex);
		}
		finally
		{
			releaseLock();
		}
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws Exception
	{
		try
		{
			acquireLock();

			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			return db.update(table, values, whereClause, whereArgs);
		}
		catch (SQLiteConstraintException ex)
		{
			throw new ConstraintException(ex);
		}
		catch ( SQLiteException ex )
		{
			throw new Exception(ex);
		}
		finally
		{
			releaseLock();
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) throws Exception
	{
		try
		{
			acquireLock();
			
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			return db.delete(table, whereClause, whereArgs);
		}
		catch ( SQLiteException ex )
		{
			throw new Exception(ex);
		}
		finally
		{
			releaseLock();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> T findOrInstantiate(Class<? extends Model> modelClass, QueryCriteria q) throws Model.NoSuchAttributeException, Exception
	{
		return (T)getStore(modelClass).findOrInstantiate(q);
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> T find(Class<? extends Model> modelClass, QueryCriteria q) throws Model.NoSuchAttributeException, Exception
	{
		return (T)getStore(modelClass).find(q);
	}
	
	public boolean delete(Model m) throws Exception
	{
		return getStore(m.getClass()).delete(m);
	}
	
	/**
	 * Synchronized on the instance, separately from the transaction lock, so each model class gets
	 * exactly one cached Store even under concurrent calls.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Model> Store<T> getStore(Class<T> modelClass)
	{
		Store<T> theStore = (Store<T>)mStoresMap.get(modelClass);
		if ( theStore == null )
		{
			theStore = new Store<T>(modelClass, this);
			mStoresMap.put(modelClass, theStore);
		}
		return theStore;
	}
}
