/*
 * Wraps one SQLite transaction, begun as soon as the object is built and ended by either commit()
 * or rollback(). Each end fires a prepare event first, which Store uses to update its caches, then
 * a public committed or rolled-back event. Models fetched through find() or add() are remembered
 * so rollback() can undo their unsaved changes. Both end paths then clear that list and mark the
 * transaction finished.
 */
package com.torvirex.taximan.lib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class Transaction {

    protected boolean mFinished = false;
	protected Observable mCommittedObservable = new Observable();
	protected Observable mRolledBackObservable = new Observable();

    protected Observable mPrepareCommitObservable = new Observable();
    protected Observable mPrepareRollbackObservable = new Observable();

    SQLiteDatabase mSQLiteDb;
	Database mDb;

    /**
     * Insertion-ordered without duplicates, so rollback() visits each tracked model once, in the
     * order it was added.
     */
    private LinkedHashSet<com.torvirex.taximan.lib.db.Model> mModels = new LinkedHashSet<com.torvirex.taximan.lib.db.Model>();

	public Transaction(SQLiteDatabase sdb, Database db)
	{
		mSQLiteDb = sdb;
		mDb = db;
		// The SQLite transaction starts here, so every Transaction object must later reach
		// commit() or rollback().
		mSQLiteDb.beginTransaction();
	}

	public Observable getCommittedObservable()
	{
		return mCommittedObservable;
	}
	
	public Observable getRolledBackObservable()
	{
		return mRolledBackObservable;
	}

    public Observable getPrepareCommitObservable() {
        return mPrepareCommitObservable;
    }

    public Observable getPrepareRollbackObservable() {
        return mPrepareRollbackObservable;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public SQLiteDatabase getDb() {
        return mSQLiteDb;
    }

    /**
     * Marks success before ending, so SQLite keeps the changes; prepare-commit observers run
     * before committed observers, letting stores update their caches before outside listeners
     * react.
     */
    public void commit()
	{
		mSQLiteDb.setTransactionSuccessful();
		mSQLiteDb.endTransaction();
        mFinished = true;
        mPrepareCommitObservable.setChanged();
        mPrepareCommitObservable.notifyObservers();
		mCommittedObservable.setChanged();
		mCommittedObservable.notifyObservers();
        finalize();
    }

	/**
	 * Ending without marking success makes SQLite discard the changes; tracked models then revert
	 * their dirty attributes.
	 */
	public void rollback()
	{
		mSQLiteDb.endTransaction();

        for (Model m : mModels) {
			m.rollbackDirty();
		}

        mFinished = true;
        mPrepareRollbackObservable.setChanged();
        mPrepareRollbackObservable.notifyObservers();
        mRolledBackObservable.setChanged();
		mRolledBackObservable.notifyObservers();
        finalize();
    }

    /**
     * Wrapper method to find or instantiate a model object through the transaction,
     * ensuring rollback() also happens on a previously uncommitted model.
     * @param modelClass Class of the model to find
     * @param attrs Attributes to search for
     * @param <T> Type of the model class
     * @return The saved or newly instantiated object
     * @throws android.database.sqlite.SQLiteException
     * @throws com.torvirex.taximan.lib.db.Database.Exception
     * @throws com.torvirex.taximan.lib.db.Model.NoSuchAttributeException
     */
	public <T extends Model> T find(Class<T> modelClass, HashMap<String, ? extends Object> attrs)
            throws SQLiteException, com.torvirex.taximan.lib.db.Database.Exception, Model.NoSuchAttributeException {
		// Registers the model with this transaction so a rollback also reverts it, whether it was
		// found or newly created.
		Store<T> store = mDb.getStore(modelClass);
		T m = store.findOrInstantiate(attrs);
		add(m);
		return m;
	}

	public void add(com.torvirex.taximan.lib.db.Model model) {
		mModels.add(model);
	}

    public Set<com.torvirex.taximan.lib.db.Model> getModels() { return mModels; }

    public void clearModels() { mModels.clear(); }

    /**
     * Called by both commit() and rollback() to drop model references; as an override of
     * Object.finalize it may also run during garbage collection.
     */
    @Override
    public void finalize() {
        clearModels();
        mFinished = true;
    }

}
