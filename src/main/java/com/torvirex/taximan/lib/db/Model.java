/*
 * Stores one entity's attribute values in per-column buckets. The columns come from a schema kept
 * in a static per-class map, and that schema must be registered with registerSchema before any get
 * or set by name, because every lookup goes through getSchema().getColumn. The set overloads
 * convert values, create buckets on first use and keep a model-level dirty flag. save() writes
 * through the registered stores under the database lock and hooks the current transaction so that
 * prepare-commit or prepare-rollback settles the bucket state. Committed and rolled-back events
 * are then republished as a [current state, pre-save committed state] array, and the Flowable and
 * the attain/onAttained waiters consume them.
 */
package com.torvirex.taximan.lib.db;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * clone, getCommittedState and getCurrentState build copies with getClass().newInstance(), so each
 * concrete subclass needs an accessible no-argument constructor; T is the schema type the subclass
 * is bound to.
 */
@SuppressWarnings({"UnnecessaryInterfaceModifier", "WrongConstant"})
public abstract class Model<T extends EntitySchema> {
    // Unchecked, so callers of set need no throws clause; the set overloads throw it when the
    // schema has no column with the given name.
    public static class NoSuchAttributeException extends RuntimeException {}

    public static class ModelClassNotInitializedException extends Exception {};

    // The r and w fields below are the read and write halves of this lock; a thread may only
    // unlock a half it currently holds.
    protected final ReentrantReadWriteLock mRWLock = new ReentrantReadWriteLock();
    // Set by a tracked set that leaves a bucket dirty; after that it stays true until save()
    // reassigns it (false if every store saved, true otherwise); the rollback methods do not touch
    // it.
    protected boolean mDirty = false;
    // Three states: null means neither saved nor dirtied since construction; false after a tracked
    // change or a transaction rollback; true after the transaction's prepare-commit. isCommitted
    // reads null as false.
    protected Boolean mCommitted = null;
    // Kept in registration order: the first store supplies the database and answers isNewInstance,
    // and save() writes to all of them in this order.
    protected ArrayList<Store> mStores = new ArrayList<Store>();
    // Keyed by the Column object the schema returns, so a name lookup is always name to Column
    // through getSchema(), then Column to bucket; a bucket appears only after the first set that
    // passes a non-null value for that column.
    protected HashMap<Column, Bucket> mBuckets = new HashMap<>();
    // Notified with this model whenever any bucket's own updated observable fires; the forwarding
    // observer is attached when the bucket is created.
    protected Observable mUpdatedObservable = new Observable();
    // The committed and rolled-back observables are notified with a two-element Model array: the
    // current state and the committed state captured at the start of save() (null for a new
    // instance).
    protected Observable mCommittedObservable = new Observable();
    protected Observable mRolledBackObservable = new Observable();
    protected Lock r = mRWLock.readLock();
    protected Lock w = mRWLock.writeLock();
    // Held weakly so that listing a future here does not keep it alive; resetStateCycle cancels
    // the ones still reachable.
    protected ArrayList<WeakReference<AttainedFuture>> mAttainedFutures =
            new ArrayList<WeakReference<AttainedFuture>>();

    // Notified with the Store passed to registerStore; observers are added and removed through
    // addOnRegisteredWithStore and deleteOnRegisteredWithStore.
    private Observable mRegisteredWithStoreObservable = new Observable();
    // These four fields hold the transaction observers made by the latest successful save(), so
    // that each observer can detach its partner (commit against rollback) once it has run.
    private Observer mPrepareCommitObserver = null;
    private Observer mPrepareRollbackObserver = null;
    private Observer mCommittedObserver = null;
    private Observer mRolledBackObserver = null;

    // Static and shared by every model class; registerSchema fills it, and lookups use the
    // concrete runtime class as the key.
    private static HashMap<Class<? extends Model>, EntitySchema> sSchemas =
        new HashMap<Class<? extends Model>, EntitySchema> ();

    // Cold and per-subscription: each subscriber first receives a clone of the model as it is at
    // subscribe time, then the current-state element of every committed event. BUFFER keeps all
    // events for a slow subscriber.
    protected Flowable<Model<T>> mCommittedFlowable =
            Flowable.create(new FlowableOnSubscribe<Model<T>>() {
                @Override
                public void subscribe(final FlowableEmitter<Model<T>> emitter) throws Exception {
                    emitter.onNext(Model.this.clone());
                    final Observer observer = new Observer() {
                        @Override
                        public void update(java.util.Observable o, Object arg) {
                            // arg is the array built by save()'s committed observer: index 0 is
                            // the state after commit, index 1 the pre-save committed snapshot.
                            Model<T>[] mm = (Model[])arg;
                            Model<T> com = mm[0];
                            Model<T> bef = mm[1];

                            // Besides the cancellable below, a cancelled emitter is also noticed
                            // on the next event, and the observer removes itself then.
                            if (emitter.isCancelled()){
                                getCommittedObservable().deleteObserver(this);
                            }
                            else {
                                if (com == null) {
                                    emitter.tryOnError(new NullPointerException());
                                }
                                emitter.onNext(com);
                            }
                        }
                    };
                    getCommittedObservable().addObserver(observer);
                    // Detaches this subscription's observer when the subscriber cancels, so the
                    // model's observable stops calling into a finished emitter.
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() throws Exception {
                            getCommittedObservable().deleteObserver(observer);
                        }
                    });

                }
            }, BackpressureStrategy.BUFFER);

    // The reflective copies in clone and the snapshot methods go through this constructor, so it
    // must not need arguments.
    protected Model() {}

    @SuppressWarnings("unused")
    protected Model(Model<T> in) {
        try {
            @SuppressWarnings("unchecked")
            Model<T> m = getClass().newInstance();
            for (Map.Entry<Column, Bucket> entry : in.mBuckets.entrySet()) {
                Column col = entry.getKey();
                Bucket val = (Bucket) entry.getValue();
                set(col.getName(), (val.getStorage()));
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchAttributeException e) {
            e.printStackTrace();
        }
        finally {
        }
    }

    // Takes alternating name/value pairs, e.g. ("fare", 12, "zone", "A") gives set("fare", 12)
    // then set("zone", "A"). An odd count throws ArrayIndexOutOfBoundsException and a non-String
    // name throws ClassCastException.
    protected Model(Object ... properties) throws NoSuchAttributeException {
        this();
        for (int i = 0; i < properties.length; ){
            String s = (String) properties[ i++ ];
            set(s, properties[ i++ ]);
        }
    }

    // Overwrites, with dirty tracking, each attribute that in has a bucket for; attributes only
    // this model has are left as they are, and null values are not copied.
    public void updateFrom(Model<T> in) {
        for (Map.Entry<Column, Bucket> entry : in.mBuckets.entrySet()) {
            Column col = entry.getKey();
            Bucket val = (Bucket) entry.getValue();
            set(col.getName(), (val.getStorage()));
        }
    }

    // A second registration for the same class replaces the first one.
    protected static void registerSchema(Class<? extends Model> modelClass, EntitySchema entitySchema) {
        sSchemas.put(modelClass, entitySchema);
    }

    @SuppressWarnings("unchecked")
    public static EntitySchema getSchemaForModelClass(Class<? extends Model> modelClass) {
        try {
            Class.forName(modelClass.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        EntitySchema s = (EntitySchema) sSchemas.get(modelClass);
        return s;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onInstantiated() {
    }
    // These four wrappers only lock or unlock one half of mRWLock; each acquire must be paired
    // with the matching release on the same thread.
    private void acquireSharedLock() {
        r.lock();
    }

    private void acquireExclusiveLock() {
        w.lock();
    }

    private void releaseSharedLock() {
        r.unlock();
    }
    private void releaseExclusiveLock() {
        w.unlock();
    }

    // Only the first store is asked; with no stores registered the model counts as not new.
    public boolean isNewInstance() {
        ArrayList<Store> stores = getStores();
        return (stores.size() > 0) ? getStores().get(0).isNewInstance(this) : false;
    }

    // Tells every store to release this model; mStores itself stays unchanged, so the stores
    // remain registered.
    public void cleanup() {
        for (Store s : getStores()) {
            s.release(this);
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public Model<T> clone() {
        try {
            Model<T> m = null;
            try {
                m = (Model<T>) getClass().newInstance();
                for (Map.Entry<Column, Bucket> entry : mBuckets.entrySet()) {
                    Column col = entry.getKey();
                    Bucket val = (Bucket) entry.getValue();
                    m.set(col.getName(), (val.getStorage()));
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchAttributeException e) {
                e.printStackTrace();
            }
            finally {
            }

            return m;
        } finally {
        }
    }

    @SuppressWarnings({
        "unchecked",
        "ConstantConditions"
    })
    public Model<T> getCommittedState() {
        try {
            Model<T> m = null;
            try {
                m = getClass().newInstance();
                EntitySchema<? extends Model> s = getSchema();
                for (Column col : s.getColumns()) {
                    Bucket val = findBucketByColumnName(col.getName());
                    if (val == null) continue;
                    Object orig = val.getPreviousStorage();
                    Object theCopy = null;
                    // Only Float, Double, Long, Integer and String values get a copy; any other
                    // type, or a null previous value, leaves theCopy null, and set returns early
                    // on null, so that column is missing from the snapshot.
                    if (orig instanceof Float) theCopy = new Float(((Float) orig).floatValue());
                    else if (orig instanceof Double) theCopy = new Double(((Double) orig).doubleValue());
                    else if (orig instanceof Long) theCopy = new Long(((Long) orig).longValue());
                    else if (orig instanceof Integer) theCopy = new Integer(((Integer) orig).intValue());
                    else if (orig instanceof String) theCopy = "" + orig;

                    if (val != null) m.set(col.getName(), theCopy, false /* No dirty tracking */);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchAttributeException e) {
                e.printStackTrace();
            }
            finally {
            }

            return m;
        } finally {
        }
    }

    // Same walk as getCommittedState but over the current storage; save()'s observers use it for
    // the first element of each event array.
    public Model<T> getCurrentState() {
        try {
            Model<T> m = null;
            try {
                m = getClass().newInstance();
                EntitySchema<? extends Model> s = getSchema();
                for (Column col : s.getColumns()) {
                    Bucket val = findBucketByColumnName(col.getName());
                    if (val == null) continue;
                    Object orig = val.getStorage();
                    Object theCopy = null;
                    if (orig instanceof Float) theCopy = new Float(((Float) orig).floatValue());
                    else if (orig instanceof Double) theCopy = new Double(((Double) orig).doubleValue());
                    else if (orig instanceof Long) theCopy = new Long(((Long) orig).longValue());
                    else if (orig instanceof Integer) theCopy = new Integer(((Integer) orig).intValue());
                    else if (orig instanceof String) theCopy = "" + orig;

                    if (val != null) m.set(col.getName(), theCopy, false /* No dirty tracking */);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchAttributeException e) {
                e.printStackTrace();
            }
            finally {
            }

            return m;
        } finally {
        }
    }

    // Order follows HashMap iteration and is therefore unspecified.
    public ArrayList<Column> getDirtyColumns() {
        ArrayList<Column> dc = new ArrayList<Column>();
        for (Map.Entry<Column, Bucket> entry : mBuckets.entrySet()) {
            Column col = entry.getKey();
            Bucket val = (Bucket) entry.getValue();
            if (val.isDirty()) dc.add(col);
        }
        return dc;
    }

    protected ArrayList<Bucket> getDirtyBuckets() {
        ArrayList<Bucket> dc = new ArrayList<>();
        for (Map.Entry<Column, Bucket> entry : mBuckets.entrySet()) {
            Column key = entry.getKey();
            Bucket val = (Bucket) entry.getValue();
            if (val.isDirty()) dc.add(val);
        }
        return dc;
    }

    // The model-level flag, not recomputed from the buckets; see mDirty for when it changes.
    public boolean isDirty() {
        return mDirty;
    }

    public boolean isCommitted() {
        return mCommitted != null ? mCommitted.booleanValue() : false;
    }

    // A column that has never received a non-null value has no bucket and reports false.
    public boolean isDirty(String fieldName) {
        Bucket<?> b = findBucketByColumnName(fieldName);
        if (b == null) return false;

        return b.isDirty();
    }

    // Appends even if s is already in the list, then raises the changed flag, notifies observers
    // with s and clears the flag again.
    public void registerStore(Store s) {
        mStores.add(s);
        mRegisteredWithStoreObservable.setChanged();
        mRegisteredWithStoreObservable.notifyObservers(s);
        mRegisteredWithStoreObservable.clearChanged();
    }

    /**
     * Returns the stores this model is registered with; save() writes to each of them.
     */
    public ArrayList<Store> getStores() {
        return mStores;
    }

    // Removes only the first occurrence, so a store registered twice stays registered once.
    public void unregisterStore(Store s) {
        mStores.remove(s);
    }

    // Requires an existing bucket; for a column that was never set, b is null and the call throws
    // NullPointerException.
    public void rollbackAttribute(String name) {
        Bucket b = findBucketByColumnName(name);
        b.rollbackDirty();
    }

    // Only buckets reported dirty are rolled back; mDirty and mCommitted are not changed.
    public void rollbackDirty() {
        for (Bucket b : getDirtyBuckets()) {
            b.rollbackDirty();
        }
    }

    public void rollbackAttribute(Column c) {
        Bucket b = (Bucket) mBuckets.get(c);
        b.rollbackDirty();
    }

    @SuppressWarnings("unchecked")
    public boolean save() throws Database.Exception {
        Store store = getStores().isEmpty() ? null : getStores().get(0);
        if (store == null) {
            throw new Database.Exception();
        }
        final Database db = store.getDatabase();
        db.acquireLock();
        final Transaction tr = db.getCurrentTransaction();
        boolean ok = true;
        try {
            // Captured before the stores write, so it still holds the old committed values; it
            // becomes element 1 of every committed or rolled-back event (null for a new instance).
            final Model<T> model = isNewInstance() ? null : getCommittedState();
            // Stops at the first store that returns false; the stores after it are not written for
            // this call.
            for (Store s : mStores) {
                ok = s.save(this);
                if (!ok) break;
            }
            mDirty = (!ok) ? true : false;
            if (!mDirty) {
                // An extra hold on the database lock, released by whichever of the two prepare
                // observers runs, so the lock stays held from this save until the transaction is
                // prepared.
                db.acquireLock();
                // On prepare-commit: confirms every dirty bucket, marks the model committed, then
                // detaches itself and its rollback partner so only one of the pair ever runs.
                mPrepareCommitObserver = new Observer(){
                    public void update(java.util.Observable observable, Object data) {
                        try {
                            for (Bucket b : getDirtyBuckets()) {
                                b.transactionCommitted();
                            }
                            mCommitted = true;
                            observable.deleteObserver(this);
                            tr.getPrepareRollbackObservable().deleteObserver(mPrepareRollbackObserver);
                        } finally {
                            db.releaseLock();
                        }
                    }
                };
                // Mirror of the commit observer: reverts every dirty bucket, marks the model not
                // committed and detaches the commit partner.
                mPrepareRollbackObserver = new Observer(){
                    public void update(java.util.Observable observable, Object data) {
                        try {
                            for (Bucket b : getDirtyBuckets()) {
                                b.transactionRolledBack();
                            }
                            mCommitted = false;
                            observable.deleteObserver(this);
                            tr.getPrepareCommitObservable().deleteObserver(mPrepareCommitObserver);
                        }
                        finally {
                            db.releaseLock();
                        }
                    }
                };
                // After commit, republishes the event as [current state, pre-save snapshot] on the
                // model's committed observable, which drives getCommittedFlowable and attain.
                mCommittedObserver = new Observer(){
                    @Override
                    public void update(java.util.Observable observable, Object data) {
                        mCommittedObservable.setChanged();
                        mCommittedObservable.notifyObservers(
                                new Model[] {
                                        Model.this.getCurrentState(),
                                        model
                                }
                        );
                        observable.deleteObserver(this);
                        tr.getRolledBackObservable().deleteObserver(mRolledBackObserver);
                    }
                };
                mRolledBackObserver = new Observer(){
                    @Override
                    public void update(java.util.Observable observable, Object data) {
                        mRolledBackObservable.setChanged();

                        mRolledBackObservable.notifyObservers(
                                new Model[] {
                                        Model.this.getCurrentState(),
                                        model
                                }
                        );
                        observable.deleteObserver(this);
                        tr.getCommittedObservable().deleteObserver(mCommittedObserver);
                    }
                };
                // All four observers are attached only when every store saved; a failed save
                // leaves the transaction untouched and returns false.
                tr.getPrepareCommitObservable().addObserver(mPrepareCommitObserver);
                tr.getPrepareRollbackObservable().addObserver(mPrepareRollbackObserver);
                tr.getCommittedObservable().addObserver(mCommittedObserver);
                tr.getRolledBackObservable().addObserver(mRolledBackObserver);
            }
            return ( ok );
        }
        finally {
            db.releaseLock();
        }
    }

    // Looks up the runtime class directly; unlike getSchemaForModelClass it does not force class
    // initialization, and it returns null for a class that never registered.
    public EntitySchema getSchema() {
        Class<Model<? extends EntitySchema>> modelClass =
            (Class<Model<? extends EntitySchema>>)getClass();
        EntitySchema s = sSchemas.get(modelClass);
        return s;
    }

    public  Observable getUpdatedObservable() {
        return mUpdatedObservable;
    }

    public  Observable getCommittedObservable() {
        return mCommittedObservable;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public Flowable<Model<T>> getCommittedFlowable() {
        Flowable<Model<T>> f = mCommittedFlowable;
        return f;
    }

    public  Observable getRolledBackObservable() {
        return mRolledBackObservable;
    }

    // Returns null when the column has no bucket yet, which every caller treats as "no value".
    private Bucket findBucketByColumnName(String name) {
        Column col = getSchema().getColumn(name);
        Bucket b = (Bucket) mBuckets.get(col);
        return b;
    }

    // Returns the live map, so changes made through it bypass the set overloads and their dirty
    // tracking.
    public HashMap<Column, Bucket> getBuckets() {
        return mBuckets;
    }

    // Uses string concatenation, so a bucket holding null yields the text "null", while a missing
    // bucket yields null.
    public String getString(String name) {
        Bucket<?> b = findBucketByColumnName(name);
        if (b == null) return null;

        return "" + b.getStorage();
    }

    // True only once a bucket exists, i.e. after a non-null set; a schema column that was never
    // set reports false.
    public boolean has(String name) {
        Bucket<?> b = findBucketByColumnName(name);
        return (b != null);
    }

    public Object get(String name) {
        @SuppressWarnings("unchecked")
        Bucket<Object> b = (Bucket<Object>) findBucketByColumnName(name);
        if (b == null) return null;
        Object o = b.getStorage();

        return ( o );
    }

    @SuppressWarnings("unchecked")
    public Long getLong(String name) {
        Bucket b = findBucketByColumnName(name);
        Column c = getSchema().getColumn(name);
        if (b == null) return null;
        return (c.getType().equals(Long.class)) ?
            ((Long)b.getStorage()) : Long.valueOf(b.getStorage().toString());
    }

    @SuppressWarnings("unchecked")
    public Integer getInteger(String name) {
        Bucket b = findBucketByColumnName(name);
        if (b == null) return null;
        Column c = getSchema().getColumn(name);
        return (c.getType().equals(Integer.class)) ?
            ((Integer)b.getStorage()) : Integer.valueOf(b.getStorage().toString());
    }

    @SuppressWarnings("unchecked")
    public Float getFloat(String name) {
        Bucket b = findBucketByColumnName(name);
        if (b == null) return null;
        Column c = getSchema().getColumn(name);
        return (c.getType().equals(Float.class)) ?
            ((Float)b.getStorage()) : Float.valueOf(b.getStorage().toString());
    }

    @SuppressWarnings("unchecked")
    public Double getDouble(String name) {
        Bucket b = findBucketByColumnName(name);
        if (b == null) return null;
        Column c = getSchema().getColumn(name);

        return (c.getType().equals(Double.class)) ?
            ((Double)b.getStorage()) : Double.valueOf(b.getStorage().toString());
    }

    @SuppressWarnings("unchecked")
    public void set(String name, Object value, boolean trackDirty) {
        if (value == null) return;
        Column c = getSchema().getColumn(name);
        if (c == null) throw new NoSuchAttributeException();
        if (c.getType() == String.class) {
            set(name, value.toString(), trackDirty);
        }
        else if (c.getType() == Integer.class) {
            set(name,
                    (value.toString().length()==0) ?
                        0 : Integer.valueOf(value.toString()), trackDirty);
        }
        else if (c.getType() == Long.class) {
            set(
                    name,
                    (value.toString().length()==0) ?
                        0 : Long.valueOf(value.toString()), trackDirty);
        }
        else if (c.getType() == Float.class) {
            set(
                    name,
                    (value.toString().length()==0) ?
                        0 : Float.valueOf(value.toString()), trackDirty);
        }
         else if (c.getType() == Double.class) {
            set(
                    name,
                    (value.toString().length()==0) ?
                        0 : Double.valueOf(value.toString()), trackDirty);
        }
        else {
            // Bucket created on first use, with an observer that forwards its updates to
            // mUpdatedObservable with this model as the argument.
            Bucket<Object> b = (Bucket<Object>) findBucketByColumnName(name);
            if (b == null) {
                b = new Bucket<>();
                b.getUpdatedObservable().addObserver(new Observer(){
                    @Override
                    public void update(java.util.Observable arg0, Object arg1) {
                        mUpdatedObservable.setChanged();
                        mUpdatedObservable.notifyObservers(Model.this);
                    }
                });

                mBuckets.put(c, b);
            }

            b.setStorage(value, trackDirty);
            // Once mDirty is true, later sets leave it alone even if they return a bucket to its
            // old value; only save() resets it.
            if (trackDirty && !mDirty) {
                mDirty = b.isDirty();
                if (mDirty) mCommitted = false;
            }
        }
        return;
    }

    // Tracked variant; a typed argument resolves at compile time to the typed overloads below, so
    // only Object-typed values go through the conversion above.
    public void set(String name, Object value) {
        set(name, value, true /* track dirty */);
    }

    // The typed overloads do no type conversion: a String stored this way lands in the bucket as
    // is, even on a numeric column. Unlike the Object overload they also pass null through to
    // setStorage. An unknown name throws NoSuchAttributeException.
    public void set(String name, String value, boolean trackDirty) {
        Bucket<String> b = findBucketByColumnName(name);
        if (b == null) {
            Column c = getSchema().getColumn(name);
            if (c == null) throw new NoSuchAttributeException();
            b = new Bucket<>();
            b.getUpdatedObservable().addObserver(new Observer(){
                @Override
                public void update(java.util.Observable arg0, Object arg1) {
                    mUpdatedObservable.setChanged();
                    mUpdatedObservable.notifyObservers(Model.this);
                }
            });
            mBuckets.put(c, b);
        }

        b.setStorage(value, trackDirty);
        if (trackDirty && !mDirty) {
            mDirty = b.isDirty();
            if (mDirty) mCommitted = false;
        }
    }

    public void set(String name, String value) {
        set(name, value, true /* track dirty */);
    }


    // Same pattern as the String overload, for Integer values.
    public void set(String name, Integer value, boolean trackDirty) {
        Bucket<Integer> b = findBucketByColumnName(name);
        if (b == null) {
            Column c = getSchema().getColumn(name);
            if (c == null) throw new NoSuchAttributeException();
            b = new Bucket<>();
            b.getUpdatedObservable().addObserver(new Observer(){
                @Override
                public void update(java.util.Observable arg0, Object arg1) {
                    mUpdatedObservable.setChanged();
                    mUpdatedObservable.notifyObservers(Model.this);
                }
            });
            mBuckets.put(c, b);
        }

        b.setStorage(value, trackDirty);
        if (trackDirty && !mDirty) {
            mDirty = b.isDirty();
            if (mDirty) mCommitted = false;
        }
    }

    public void set(String name, Integer value) {
        set(name, value, true);
    }

    // Same pattern for Long; set(String, Object) reaches it for Long columns.
    public void set(String name, Long value, boolean trackDirty) {
        Bucket<Long> b = findBucketByColumnName(name);
        if (b == null) {
            Column c = getSchema().getColumn(name);
            if (c == null) throw new NoSuchAttributeException();
            b = new Bucket<>();
            b.getUpdatedObservable().addObserver(new Observer(){
                @Override
                public void update(java.util.Observable arg0, Object arg1) {
                    mUpdatedObservable.setChanged();
                    mUpdatedObservable.notifyObservers(Model.this);
                }
            });
            mBuckets.put(c, b);
        }

        b.setStorage(value, trackDirty);
        if (trackDirty && !mDirty) {
            mDirty = b.isDirty();
            if (mDirty) mCommitted = false;
        }

    }

    public void set(String name, Long value) {
        set(name, value, true /* trackDirty */);
    }

    // Same pattern for Float values.
    public void set(String name, Float value, boolean trackDirty) {
        Bucket<Float> b = findBucketByColumnName(name);
        if (b == null) {
            Column c = getSchema().getColumn(name);
            if (c == null) throw new NoSuchAttributeException();
            b = new Bucket<>();
            b.getUpdatedObservable().addObserver(new Observer(){
                @Override
                public void update(java.util.Observable arg0, Object arg1) {
                    mUpdatedObservable.setChanged();
                    mUpdatedObservable.notifyObservers(Model.this);
                }
            });

            mBuckets.put(c, b);
        }

        b.setStorage(value, trackDirty);
        if (trackDirty && !mDirty){
            mDirty = b.isDirty();
            if (mDirty) mCommitted = false;
        }
    }

    public void set(String name, Float value) {
        set(name, value, true /* trackDirty */);
    }

    // Same pattern for Double values.
    public void set(String name, Double value, boolean trackDirty) {
        Bucket<Double> b = findBucketByColumnName(name);
        if (b == null) {
            Column c = getSchema().getColumn(name);
            if (c == null) throw new NoSuchAttributeException();
            b = new Bucket<>();
            b.getUpdatedObservable().addObserver(new Observer(){
                @Override
                public void update(java.util.Observable arg0, Object arg1) {
                    mUpdatedObservable.setChanged();
                    mUpdatedObservable.notifyObservers(Model.this);
                }
            });
            mBuckets.put(c, b);
        }

        b.setStorage(value, trackDirty);
        if (trackDirty && !mDirty) {
            mDirty = b.isDirty();
            if (mDirty) mCommitted = false;
        }
    }

    public void set(String name, Double value) {
        set(name, value, true /* trackDirty */);
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
        try {
            JSONObject out = new JSONObject();
            EntitySchema<? extends Model> es = getSchema();
            for (Column esc : es.getColumns()) {
                esc.getType();
                String val = getString(esc.getName());

                boolean isDirty = isDirty(esc.getName());
                out.put(
                        esc.getName(),
                        "" + val + (isDirty ? "(D)" : "")
                );
            }
            return ( out.toString() );
        } catch (NoSuchAttributeException e) {
            e.printStackTrace();
            return "{" + e.toString() + "}";
        } catch (JSONException e) {
            e.printStackTrace();

            return "{" + e.toString() + "}";
        } finally {

        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        resetStateCycle();
    }
    /**
    * Hook for subclasses to start a new state cycle; does nothing by default.
    * The committed observable sends a two-element array: the current model state
    * and the state that was committed before save().
     */
    @SuppressWarnings("unused")
    public void newStateCycle() {}

    @SuppressWarnings("unused")
    public void resetAndNewStateCycle() {
        resetStateCycle();
        newStateCycle();
    }

    // Interrupts each still-reachable future, skipping collected ones; failures are printed so one
    // bad future does not stop the rest. The list itself is not cleared.
    public void resetStateCycle() {
        for (WeakReference<AttainedFuture> r : mAttainedFutures) {
            AttainedFuture f = r.get();
            if (f == null) continue;
            try {
                f.cancel(true /* mayInterrupt */);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // The future's constructor starts its thread at once; the callback runs on that background
    // thread, not on the caller's.
    public AttainedFuture onAttained(StateQuery state, OnAttainedCallback cb) {
        AttainedFuture f = new AttainedFuture(state, this, cb);
        return (f);
    }

    // Same as the two-argument form, but the background wait uses attain(state, timeout).
    @SuppressWarnings("unused")
    public AttainedFuture onAttained(StateQuery state, OnAttainedCallback cb, long timeout) {
        AttainedFuture f = new AttainedFuture(state, this, cb, timeout);
        return ( f );
    }

    // Blocks until state holds on this model. The observer is registered before the first check,
    // so a commit that lands between the check and the wait still wakes the waiter. It is removed
    // on both the normal and the interrupted exit.
    @SuppressWarnings("unused")
    public void attain(final StateQuery state)
        throws InterruptedException {
        final AttainedWaiter waiter = new AttainedWaiter();
        final Observer o = new Observer(){
            public void update(final java.util.Observable observable, final Object data) {
                final Observer o = this;

                // Handled on a new thread so the thread delivering the commit event does not block
                // on the waiter's monitor, which the attain caller holds except while inside
                // wait().
                new Thread (new Runnable() {
                    public void run() {
                        Model[] mm = (Model [])data;
                        Model mCommitted =  mm[0];
                        Model mBefore = mm[1];
                        synchronized(waiter) {
                            if (!waiter.isAttained()) {
                                // Fires only on a transition: with a query fare == 20, a commit
                                // from 15 to 20 counts, but one from 20 to 20 does not. A new
                                // instance (null before-state) counts whenever the query holds.
                                if (state.isAttained(mCommitted) && (mBefore == null || !
                                        state.isAttained(mBefore))) {
                                    waiter.setIsAttained();

                                    try {
                                        waiter.notifyAll();
                                    }
                                    catch (IllegalMonitorStateException e) {
                                        e.printStackTrace();
                                    }
                                    observable.deleteObserver(o);
                                }
                            }
                        }
                    }
                }).start();
            }
        };
        getCommittedObservable().addObserver(o);
        synchronized(waiter) {
            try {
                waiter.attainedOrWait(this, state);
            } catch (InterruptedException e) {
                getCommittedObservable().deleteObserver(o);
                throw e;
            }
            getCommittedObservable().deleteObserver(o);
        }

    }

    // As attain(state), but the wait is bounded by timeout milliseconds, with 0 meaning no limit;
    // see AttainedWaiter for how the remaining time is computed.
    @SuppressWarnings("unused")
    public void attain(final StateQuery state, final long timeout)
        throws InterruptedException {
        final AttainedWaiter waiter = new AttainedWaiter();
        final Observer o = new Observer(){
            public void update(final java.util.Observable observable, final Object data) {
                final Observer o = this;

                new Thread (new Runnable() {
                    public void run() {
                        Model[] mm = (Model [])data;
                        Model mCommitted =  mm[0];
                        Model mBefore = mm[1];
                        synchronized(waiter) {
                            if (!waiter.isAttained()) {
                                if (state.isAttained(mCommitted) && (mBefore == null || !
                                        state.isAttained(mBefore))) {
                                    waiter.setIsAttained();

                                    try {
                                        waiter.notifyAll();
                                    }
                                    catch (IllegalMonitorStateException e) {
                                        e.printStackTrace();
                                    }
                                    observable.deleteObserver(o);
                                }
                            }
                        }
                    }
                }).start();
            }
        };
        getCommittedObservable().addObserver(o);
        synchronized(waiter) {
            try {
                waiter.attainedOrWait(this, state, timeout);
            } catch (InterruptedException e) {
                getCommittedObservable().deleteObserver(o);
                throw e;
            }
            getCommittedObservable().deleteObserver(o);
        }
    }

    // attained runs on the future's thread after the wait returns; interrupted runs when that
    // thread is interrupted, for example through cancel.
    public interface OnAttainedCallback {
        public void attained(StateQuery state, Model model);
        public void interrupted(StateQuery state, Model model);
    }

    // Combines queries with AND or OR and short-circuits on the first decisive result; with an
    // empty list AND yields true and OR yields false.
    public static class CompositeStateQuery implements StateQuery {
        public enum Predicate {
            AND,
            OR;
        }
        private ArrayList<StateQuery> mList = new ArrayList<>();
        private Predicate mPredicate;

        public CompositeStateQuery(Predicate pr) {
            mPredicate = pr;
        }

        public CompositeStateQuery(Predicate pr, StateQuery ... queries) {
            this(pr);
            for (StateQuery q : queries) add(q);
        }

        public boolean isAttained(Model tgt) {
            if (mPredicate.equals(Predicate.AND)) {
                for (StateQuery q : mList) {
                    if (!q.isAttained(tgt)) {
                        return ( false );
                    }
                }
                return ( true );
            }
            else if (mPredicate.equals(Predicate.OR)) {
                for (StateQuery q : mList) {
                    if (q.isAttained(tgt)) {
                        return ( true );
                    }
                }
                return ( false );
            }
            return ( false );
        }

        /**
         * Returns this so that calls can be chained.
         */
        public CompositeStateQuery add(StateQuery q) {
            mList.add(q);
            return (this);
        }
    }

    // Base for queries given inline as anonymous subclasses with their own isAttained.
    public abstract static class CbStateQuery implements StateQuery {
        @Override
        public abstract boolean isAttained(Model tgt);
    }

    // Holds field/value pairs in the QueryCriteria map; the query holds only if every field's
    // current value equals the expected one. equals is type-sensitive, so Integer 5 does not match
    // Long 5L. A missing or null value fails, and an empty criteria set always holds.
    public static class AttrStateQuery extends QueryCriteria implements StateQuery {
        public AttrStateQuery(Object ... criteria) {
            super(criteria);
        }

        public boolean isAttained(Model tgt) {
            for (Map.Entry<String, Object> e : entrySet()) {
                String fieldName = e.getKey();
                Object val = e.getValue();
                try {
                    Object modelVal = tgt.get(fieldName);
                    if (modelVal == null || !modelVal.equals(val)) return (false);
                } catch (NoSuchAttributeException e1) {
                    e1.printStackTrace();
                    return (false);
                }
            }
            return ( true );
        }
    }

    // Predicate over a model's state, used by attain, onAttained and the composite queries.
    public interface StateQuery {
        boolean isAttained(Model toQuery);
    }

    // Its methods call wait(), so they must run while holding the waiter's monitor, as attain
    // does, or wait() throws IllegalMonitorStateException. The flag is volatile because event
    // threads set it.
    private static class AttainedWaiter {
        private volatile boolean mIsAttained = false;

        public void setIsAttained() {
            mIsAttained = true;
        }

        @SuppressWarnings("unused")
        public boolean isAttained() {
            return mIsAttained;
        }
        /**
         * The loop re-checks both the flag and the query on every wake-up, so spurious wake-ups
         * and commits that do not satisfy the query just wait again.
         */
        public void attainedOrWait(Model tgt, StateQuery state)
            throws NoSuchAttributeException, InterruptedException {
            if (! isAttained()) {
                if (! state.isAttained(tgt)) {
                    while(! isAttained() && !state.isAttained(tgt)) {
                        wait();
                    }
                }
                else {
                    setIsAttained();
                }
            }
        }

        /**
         * Tracks a deadline: with timeout 500, waking after 300 ms leaves 200 for the next wait.
         * With timeout 0, wait(0) has no limit and the break test is skipped. When the deadline
         * passes, the method returns without an exception, and a negative timeout makes wait throw
         * IllegalArgumentException.
         */
        public void attainedOrWait(Model tgt, StateQuery state, long timeout)
            throws NoSuchAttributeException, InterruptedException {
            if (! isAttained()) {
                if (! state.isAttained(tgt)) {
                    long deadline = System.currentTimeMillis() + timeout;
                    long left = timeout;
                    while(! isAttained() && !state.isAttained(tgt)) {
                        wait(left);
                        if (timeout > 0 && (left = deadline - System.currentTimeMillis()) <= 0) break;
                    }
                }
                else {
                    setIsAttained();
                }
            }
        }
    }

    // A Future whose work is a dedicated thread started by its constructor; get() yields the query
    // it was built with, not a computed result.
    public static class AttainedFuture implements Future<StateQuery> {
        private Thread mThread;
        private Model mModel;
        private StateQuery mState;
        private OnAttainedCallback mCb;

        public AttainedFuture(final StateQuery state,
            final Model m, final OnAttainedCallback cb) {
                mState = state;
                mModel = m;
                mCb = cb;
                mThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // If attain returns, attained is called; a NoSuchAttributeException is
                            // only printed and neither callback runs.
                            mModel.attain(mState);
                            mCb.attained(state, mModel);
                        } catch (NoSuchAttributeException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            mCb.interrupted(state, mModel);
                        }
                    }
                });
                mThread.start();
        }

        public AttainedFuture(final StateQuery state,
            final Model m, final OnAttainedCallback cb,
            final long timeout) {
            mState = state;
            mModel = m;
            mCb = cb;
            mThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        mModel.attain(mState, timeout);
                        mCb.attained(state, mModel);
                    } catch (NoSuchAttributeException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mCb.interrupted(state, mModel);
                    }
                }
            });
            mThread.start();
        }


        /**
         * Always interrupts the thread and returns true, whatever mayInterruptIfRunning says or
         * whether the thread has already finished.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {
            mThread.interrupt();
            return true;
        }

        public boolean isCancelled() {
            return mThread.isInterrupted();
        }

        /**
         * Done means the thread has ended without its interrupt flag set.
         */
        public boolean isDone() {
            synchronized (mThread) {
                return (
                    (!mThread.isAlive() && !mThread.isInterrupted())
                );
            }
        }

        /**
         * Blocks until the background thread ends, whether or not the query was attained.
         */
        @SuppressWarnings("unused")
        public StateQuery get()
            throws InterruptedException, ExecutionException {
            mThread.join();
            return mState;
        }

        @SuppressWarnings("unused")
        public StateQuery get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException,
                TimeoutException {
            // join(0) waits without limit, so a zero timeout blocks until the thread ends; if the
            // thread is still alive after a positive timeout, TimeoutException is thrown.
            mThread.join(unit.toMillis(timeout));
            if (mThread.isAlive()) throw new TimeoutException();
            return mState;

        }

        /**
         * Interrupts the background thread when the future is collected.
         */
        public void    finalize() throws Throwable {
            super.finalize();
            mThread.interrupt();
        }
    }

    // Observers added here receive the Store each time registerStore is called.
    protected void addOnRegisteredWithStore(Observer ob) {
        mRegisteredWithStoreObservable.addObserver(ob);
    }

    protected void deleteOnRegisteredWithStore(Observer ob) {
        mRegisteredWithStoreObservable.deleteObserver(ob);
    }

}
