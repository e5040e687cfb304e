/*
 * Keeps an in-memory identity map of model objects for one table and turns model changes into SQL
 * insert, update, delete and select calls through the shared Database. New models start in an
 * uncommitted set, and save() inserts them only while a transaction is open. Observers on that
 * transaction's prepare-commit and prepare-rollback events then move the model into the
 * rowid-keyed cache and publish insert notifications. Most public methods run under the database
 * lock, and every per-model change is re-broadcast on the store's updated observable.
 */
package com.torvirex.taximan.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

/**
 * Manages interactions with a single table.
 */
public class Store<T extends Model> {
    private static final String TAG = Store.class.getSimpleName();

    protected Database mDatabase;

    protected Observable mUpdatedObservable = new com.torvirex.taximan.lib.db.Observable();
    protected Observable mInsertedObservable = new com.torvirex.taximan.lib.db.Observable();

    /**
     * Identity map from a one-entry key {"rowid": Long} to the single live model for that row, so
     * repeated lookups of a row return the same object.
     */
    protected HashMap<HashMap<String,Object>,T> mInstances = new HashMap<HashMap<String,Object>, T>();
	/**
	 * Models created by instantiate() and not yet committed; save() uses membership here to choose
	 * insert over update.
	 */
	protected Set<T> mUncommittedInstances = new HashSet<T>();

    /**
     * Models inserted since the last commit or rollback, collected so one inserted notification
     * can carry the whole batch.
     */
    private HashSet<T> mModelsInsertedInCurrentTransaction = new HashSet<T>();

    public Database getDatabase() {
        return mDatabase;
    }

    /**
     * Used both to build instances by reflection and to look up the table schema.
     */
    Class<T> mModelClass;

	public Store(Class<T> modelClass, Database db)
	{
		mModelClass = modelClass;
		mDatabase = db;
	}

    /**
     * Observers get the affected model as argument, or no argument for events from
     * findOrInstantiate() and delete().
     */
    public Observable getUpdatedObservable() {
        return mUpdatedObservable;
    }

    /**
     * Observers get an Object[] holding every model inserted in the committed transaction.
     */
    public Observable getInsertedObservable() {
        return mInsertedObservable;
    }

	/**
	 * Returns the cache map itself, so changes made by callers alter the store's identity map.
	 */
	public HashMap<HashMap<String,Object>,T> getInstances()
	{
		return mInstances;
	}

    /**
     * If a model is found in the database that matches the given attributes,
     * returns the found model. Otherwise, returns a newly instantiated Model
     * @param attributes Attributes to find instance by
     * @return A Model (previously saved or newly instantiated)
     * @throws android.database.sqlite.SQLiteException
     * @throws com.torvirex.taximan.lib.db.Database.Exception
     * @throws com.torvirex.taximan.lib.db.Model.NoSuchAttributeException
     */
	public T findOrInstantiate(HashMap<String, ? extends Object> attributes) throws SQLiteException, Database.Exception, Model.NoSuchAttributeException
	{
        // Looks up the row first and only builds a new uncommitted model when no row matches, all
        // under one lock hold.
        getDatabase().acquireLock();
        try {
            T found = find(attributes);
            if (found != null) return found;

            // Fire updated event as we are sure we created a new entity that is not yet saved
            mUpdatedObservable.setChanged();
            mUpdatedObservable.notifyObservers();

            // The new model is not written yet; it joins the uncommitted set until save() and a
            // commit.
            return instantiate(attributes);
        } finally {
            getDatabase().releaseLock();
        }
	}

	/**
	 * Same test as isUncommitted(), but taken under the database lock.
	 */
	public boolean isNewInstance(T entity)
	{
        try {
            getDatabase().acquireLock();
            return (mUncommittedInstances.contains(entity));
        } finally {
            getDatabase().releaseLock();
        }
	}

    /**
     * Answers from memory only: true if the model awaits insertion or its rowid is a key in the
     * identity map; the table is not queried.
     */
    public boolean contains(T m) {
        try {
            HashMap<String, Object> keyValMap = new HashMap<String, Object>();
            try {
                Long rowid = m.getLong("rowid");
                keyValMap.put("rowid",rowid);
            } catch (Model.NoSuchAttributeException e) {
            // Without a rowid the lookup key stays empty
            }
            getDatabase().acquireLock();
            if (!mUncommittedInstances.contains(m) && !mInstances.containsKey(keyValMap)) {
                return false;
            } else {
                return true;
            }
        } finally {
            getDatabase().releaseLock();
        }

    }

	/**
	 * Returns true when an insert was queued, when exactly one row was updated, or when nothing
	 * was dirty; returns false when an attribute is missing.
	 */
	public boolean save(T m) throws Database.Exception
	{
        getDatabase().acquireLock();
        try {
            EntitySchema<? extends Model> es = Model.getSchemaForModelClass(mModelClass);
            ArrayList<Column> pkCols = es.getPrimaryKeyColumns();
            // Copied into a set so the dirty-column loop can test primary-key membership cheaply.
            Set<Column> pkColSet = new HashSet<Column>(pkCols);
            ContentValues cv = new ContentValues();
            ArrayList<Column> dirtyColumns = m.getDirtyColumns();
            try {
                for (Column c : dirtyColumns) {
                    // A primary key may only be set before the first insert; on a stored model the
                    // change is undone and left out of the values.
                    if (pkColSet.contains(c) && !isNewInstance(m)) {
                        // If the model isn't new and the primary key just got set, roll back the primary key set
                        m.rollbackAttribute(c);
                        Log.d(TAG, "Rolling back primary key attribute " + c.getName());
                    } else {
                        // Every value is written in its string form, so SQLite column affinity
                        // decides the stored type.
                        cv.put(c.getName(), m.getString(c.getName()));
                    }
                }
                // Non-rowid key columns are always written, even when clean, so inserts carry the
                // full key; rowid is left for SQLite to assign.
                for (Column c : pkColSet) {
                    if (c.getName().equals("rowid")) continue;
                    cv.put(c.getName(), m.getString(c.getName()));
                }
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
                return false;
            }
            boolean ok = false;
            // Uncommitted models are inserted; the insert only becomes permanent when the current
            // transaction commits.
            if (mUncommittedInstances.contains(m)) {
                try {
                    long rowId = mDatabase.insert(es.getTableName(), null, cv);
                    // A -1 result from insert means the row was not written, reported as
                    // Database.Exception.
                    if (rowId == -1) throw new Database.Exception();
                    m.set("rowid", rowId, false);
                    final HashMap<String, Object> keyValMap = new HashMap<String, Object>();
                    keyValMap.put("rowid", rowId);
                    // The insert path needs an open transaction, since its lifecycle events finish
                    // the bookkeeping.
                    final Transaction tr = mDatabase.getCurrentTransaction();
                    // The lock is held until the transaction commits or rolls back
                    getDatabase().acquireLock();
                    // On commit the model leaves the uncommitted set and enters the identity map
                    // under its new rowid.
                    tr.getPrepareCommitObservable().addObserver(new Observer() {
                        @Override
                        public void update(java.util.Observable observable, Object object) {
                            mUncommittedInstances.remove(m);
                            mInstances.put(keyValMap,m);
                            mUpdatedObservable.setChanged();
                            mUpdatedObservable.notifyObservers(m);
                            // Each insert registers its own observer, but the first to run
                            // publishes the whole batch and clears it, so the rest skip this
                            // block; e.g. three inserts yield one notification holding three
                            // models.
                            if (!mModelsInsertedInCurrentTransaction.isEmpty()) {
                                mInsertedObservable.setChanged();
                                mInsertedObservable.notifyObservers(mModelsInsertedInCurrentTransaction.toArray());
                                mModelsInsertedInCurrentTransaction.clear();
                                mInsertedObservable.clearChanged();
                            }
                            // Unregistering keeps the observer from running again on a later
                            // commit and ensures the extra lock hold is released once.
                            observable.deleteObserver(this);
                            getDatabase().releaseLock();
                        }
                    });
                    // On rollback the batch is discarded and the extra lock hold is returned; the
                    // model stays in the uncommitted set.
                    tr.getPrepareRollbackObservable().addObserver(new Observer() {
                        @Override
                        public void update(java.util.Observable observable, Object data) {
                            mModelsInsertedInCurrentTransaction.clear();
                            getDatabase().releaseLock();
                            observable.deleteObserver(this);
                        }
                    });
                    mModelsInsertedInCurrentTransaction.add(m);
                    ok = true;
                } catch (Model.NoSuchAttributeException e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (dirtyColumns.size() > 0) {
                try {
                    ok = (mDatabase.update(es.getTableName(), cv, "rowid=?", new String[]{m.getString("rowid")}) == 1);
                } catch (Model.NoSuchAttributeException e) {
                    e.printStackTrace();
                    return true;
                }
            } else {
                ok = true;
            }
            return ok;
        } finally {
            getDatabase().releaseLock();
        }
	}

	public boolean isUncommitted(T m)
	{
		return mUncommittedInstances.contains(m);
	}
	
	/**
	 * Builds a model by reflection, applies the given attributes, wires its change events to this
	 * store and marks it uncommitted.
	 */
	public T instantiate(HashMap<String,? extends Object> attributes) throws Model.NoSuchAttributeException
	{
        getDatabase().acquireLock();
        try {
            final T model = newModelInstance();

            model.onInstantiated();

            Iterator<?> it = attributes.entrySet().iterator();
            while (it.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry pairs = (Map.Entry)it.next();
                String col = (String)pairs.getKey();
                Object val = pairs.getValue();
                // The two-argument set is used here, unlike the three-argument form used when
                // loading from a row.
                model.set(col, val);
            }
            model.registerStore(this);
            // Forwards each change of the model to the store's updated observable, passing the
            // model.
            model.getUpdatedObservable().addObserver(new Observer() {
                @Override
                public void update(java.util.Observable observable, Object object) {
                    mUpdatedObservable.setChanged();
                    mUpdatedObservable.notifyObservers(model);
                }
            });

            mUncommittedInstances.add(model);

            return model;
        } finally {
            getDatabase().releaseLock();
        }
	}

	/**
	 * Requires an accessible no-argument constructor on the model class; reflection failures are
	 * printed and yield null.
	 */
	private T newModelInstance() {
        try {
            return mModelClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Matches rows where each given attribute equals its value, loads the first match into a
	 * model, and returns the cached instance if that rowid is already mapped; returns null when no
	 * row matches.
	 */
	public T find(HashMap<String,? extends Object> attributes) throws Database.Exception, Model.NoSuchAttributeException
	{
		ArrayList<String> paramValues = new ArrayList<String>();
		StringBuilder conditionSB = new StringBuilder();
		
		Iterator<?> it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry pairs = (Map.Entry)it.next();
			String col = (String)pairs.getKey();
			// Values are bound as strings, so e.g. {age: 3} becomes the condition "age = ?" with
			// parameter "3"; clauses follow the map's iteration order.
			String val = "" + pairs.getValue();
			if (conditionSB.length() > 0) conditionSB.append(" AND ");
			conditionSB.append(col + " = ?");
			paramValues.add("" + val);
		}
		
		EntitySchema<? extends Model> es = Model.getSchemaForModelClass(mModelClass);
		ArrayList<Column> pkCols = es.getPrimaryKeyColumns();
		Set<Column> pkColSet = new HashSet<Column>(pkCols);
		
		HashMap<String,Object> keyValMap = new HashMap<String, Object>();
		
		String paramValuesArray[] = paramValues.toArray(new String[0]);

		ArrayList<Column> providedColumns = new ArrayList<Column>();
		String columnDefs = "";
		
		// Each schema column adds ",name", so for columns a and b the list is ",a,b" and the query
		// selects "rowid ,a,b", putting rowid at cursor index 0.
		Iterator<Column> iptr = es.getColumns().iterator();
		while (iptr.hasNext()) {
			Column c = iptr.next();
			String n = c.getName();
			columnDefs += "," + n;
		}

        getDatabase().acquireLock();
        try {
            Cursor c = mDatabase.rawQuery("SELECT rowid " + columnDefs + " FROM \"" + es.getTableName() + "\" WHERE " + conditionSB.toString(),paramValuesArray);

            try {
                // Only the first matching row is used; any further matches are ignored.
                if (c.moveToFirst())
                {
                    Long oid = c.getLong(0);

                    keyValMap.put("rowid", oid);

                    final T model = newModelInstance();

                    model.registerStore(this);

                    model.set("rowid", oid, false);

                    for (Column column : es.getColumns()) {
                        if (column.getName().equals("rowid")) continue;

                        Class<?> type = column.getType();

                        // Reads each column with the cursor getter for its declared Java type;
                        // columns of other types are skipped and left unset.
                        if (type.equals(String.class))
                        {
                            String val = c.getString(c.getColumnIndex(column.getName()));
                            model.set(column.getName(), val, false);
                        }
                        else if (type.equals(Integer.class))
                        {
                            Integer val = c.getInt(c.getColumnIndex(column.getName()));
                            model.set(column.getName(), val, false);
                        }
                        else if (type.equals(Long.class))
                        {
                            Long val = c.getLong(c.getColumnIndex(column.getName()));
                            model.set(column.getName(), val, false);
                        }
                        else if (type.equals(Float.class))
                        {
                            Float val = c.getFloat(c.getColumnIndex(column.getName()));
                            model.set(column.getName(), val, false);
                        }
                        else if (type.equals(Double.class))
                        {
                            Double val = c.getDouble(c.getColumnIndex(column.getName()));
                            model.set(column.getName(), val, false);
                        }
                        else
                        {
                            continue;
                        }

                    }

                    // An already mapped rowid wins: the cached object is returned and the freshly
                    // built one is dropped, so callers share a single instance per row.
                    if (mInstances.containsKey(keyValMap)) {
                        return mInstances.get(keyValMap);
                    } else {
                        mInstances.put(keyValMap,model);
                    }

                    // Only a newly cached model gets onInstantiated() and a change forwarder, so
                    // each model is wired once.
                    model.onInstantiated();

                    model.getUpdatedObservable().addObserver(new Observer() {
                        @Override
                        public void update(java.util.Observable observable, Object object) {
                            mUpdatedObservable.setChanged();
                            mUpdatedObservable.notifyObservers(model);
                        }
                    });

                    return model;
                }
            } finally {
                c.close();
            }
        } finally {
            getDatabase().releaseLock();
        }

        return null;
    }

	/**
	 * Deletes the row by rowid, drops the model from the identity map and sends an argument-free
	 * updated event; returns false only when the rowid cannot be read.
	 */
	public boolean delete(Model m) throws Database.Exception
	{
        getDatabase().acquireLock();
        try {
            EntitySchema<? extends Model> es = Model.getSchemaForModelClass(mModelClass);
            HashMap<String,Object> keyValMap = new HashMap<String, Object>();
            try {
                // If rowid is missing the key stays empty and the later rowid read fails,
                // returning false.
                keyValMap.put("rowid",m.getLong("rowid"));
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
            }
            try {
                long deletedRows = mDatabase.delete(es.getTableName(), "rowid=?", new String[]{m.getString("rowid")});
                mInstances.remove(keyValMap);
                mUpdatedObservable.setChanged();
                mUpdatedObservable.notifyObservers();
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        } finally {
            getDatabase().releaseLock();
        }
	}

    /**
     * Forgets the model in memory only, removing it from both the identity map and the uncommitted
     * set without touching the table.
     */
    public <T extends EntitySchema> void release(Model<T> m) {
        getDatabase().acquireLock();
        try {
            HashMap<String, Object> keyValMap = new HashMap<String, Object>();
            try {
                keyValMap.put("rowid", m.getLong("rowid"));
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
            }
            mInstances.remove(keyValMap);
            mUncommittedInstances.remove(m);
        } finally {
            getDatabase().releaseLock();
        }
    }

}
