/*
 * Sends a local database change to a web service as one JSON request and keeps the local data in
 * step with the server's answer. Callers supply a Runnable and a Result. The Runnable's run()
 * edits data through this task's transaction with find, add and ref. The Result receives the
 * outcome. doInBackground begins a transaction and calls run(). It then writes every transaction
 * model, the location and any extra entries into the request and posts it. It then either commits
 * the local models merged with the server's, or, on SyncRequired, discards the local edits and
 * stores the server's models. At most one of onChangesAccepted, onChangesRejected or onFailure
 * fires, with none when run() returns false, and onFinally follows in every case.
 */
package com.torvirex.taximan.transport.dbsync;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvirex.taximan.Application;
import com.torvirex.taximan.BuildConfig;
import com.torvirex.taximan.ModalRetryableWSAsyncTask;
import com.torvirex.taximan.db.data.models.LatLng;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.db.Transaction;
import com.torvirex.taximan.lib.db.modelrepr.json.Extractor;
import com.torvirex.taximan.lib.db.modelrepr.json.Reader;
import com.torvirex.taximan.lib.db.modelrepr.json.Writer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DbCommitTask extends ModalRetryableWSAsyncTask{
    /**
     * Log tag, also used by the debug-only logging Result that the convenience constructors build.
     */
    static final String TAG = DbCommitTask.class.getSimpleName();

    /**
     * Extra top-level request keys, written after the models and location, so a same-named entry
     * replaces what those wrote; null means none.
     */
    private Map<String, Object> mAdditionalEntries = null;
    protected Context mCtx;
    protected Result mResult;
    protected Runnable mRunnable;
    protected String mUrl;
    protected ArrayList<Model> mModels = new ArrayList<Model>();
    protected Thread mCommitThread;
    /**
     * Assigned only when doInBackground begins. getModels, find, add and getTransaction all go
     * through it, so they work only from Runnable.run() onward.
     */
    private Transaction mTransaction;
    /**
     * Filled in step by ref(): index i of mOriginalRefs holds the model whose clone sits at index
     * i of mClonedRefs.
     */
    private List<Model> mOriginalRefs = new ArrayList<Model>();
    private List<Model> mClonedRefs = new ArrayList<Model>();
    /**
     * Request body. A caller-supplied object gets its keys added in place, and when null,
     * doInBackground creates a fresh one.
     */
    private JSONObject mRq;
    /**
     * Coordinates sent as Latitude and Longitude; a null value drops both keys from the request.
     */
    protected LatLng mLoc;
    protected int mRetriesCount;

    /**
     * Every other constructor ends here. It gives the Runnable and Result their back-reference
     * through setTask, and seeds mLoc from the app's current location when one exists.
     */
    public DbCommitTask(Context ctx, final String url,
                        int retriesCount, Runnable r, Result res) {
        super(ctx, retriesCount);
        mRunnable = r;
        mCtx = ctx;
        mRunnable.setTask(this);
        mResult = res;
        mResult.setTask(this);
        mUrl = url;
        mRetriesCount = retriesCount;

        // With no location available, mLoc stays a freshly constructed LatLng rather than null.
        mLoc = new LatLng();
        final Application app = Application.getInstance();
        Location loc = app.getLocation();
        if(null != loc){
            try {
                mLoc.set("lat", loc.getLatitude());
                mLoc.set("lng", loc.getLongitude());
            } catch (Model.NoSuchAttributeException e) {
                // A failed set is only logged, and construction continues with whatever mLoc
                // holds.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a Result whose callbacks only log, and only in debug builds, with a preset request
     * body.
     */
    public DbCommitTask(Context ctx, final String url,
                        int retriesCount, Runnable r, JSONObject rq) {
        this(ctx, url, retriesCount, r,
                new Result() {
                    @Override
                    public void onChangesAccepted() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onChangesAccepted()");
                        }
                    }

                    @Override
                    public void onChangesRejected() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onChangesRejected()");
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onFailure()");
                        }
                    }

                    @Override
                    public void onFinally() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onFinally()");
                        }
                    }
                },
                new LatLng(),
                rq);
        // The delegated (res, ll) constructor replaced mLoc with the blank LatLng passed above, so
        // the location is read again; without this, mLoc would stay blank even when a fix exists.
        final Application app = Application.getInstance();
        Location loc = app.getLocation();
        if(null != loc){
            try {
                mLoc.set("lat", loc.getLatitude());
                mLoc.set("lng", loc.getLongitude());
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same logging Result without a preset body. mLoc is re-read below for the same reason as in
     * the previous constructor.
     */
    public DbCommitTask(Context ctx, final String url,
                        int retriesCount, Runnable r) {
        this(ctx, url, retriesCount, r,
                new Result() {
                    @Override
                    public void onChangesAccepted() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onChangesAccepted()");
                        }
                    }

                    @Override
                    public void onChangesRejected() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onChangesRejected()");
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onFailure()");
                        }
                    }

                    @Override
                    public void onFinally() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask.TAG, "DbCommitTask at " + url + ", onFinally()");
                        }
                    }
                },
                new LatLng());
        final Application app = Application.getInstance();
        Location loc = app.getLocation();
        if(null != loc){
            try {
                mLoc.set("lat", loc.getLatitude());
                mLoc.set("lng", loc.getLongitude());
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overrides the location read by the main constructor with ll. A null ll makes doInBackground
     * omit Latitude and Longitude.
     */
    public DbCommitTask(Context ctx, final String url,
                        int retriesCount, Runnable r, Result res, LatLng ll) {
        this(ctx, url, retriesCount, r, res);
        mLoc = ll;
    }

    public DbCommitTask(Context ctx, final String url,
                        int retriesCount, Runnable r, Result res, LatLng ll, JSONObject rq) {
        this(ctx, url, retriesCount, r, res, ll);
        mRq = rq;
    }

    /**
     * Keeps the app-location mLoc from the main constructor and presets the request body.
     */
    public DbCommitTask(Context ctx, final String url,
                        int retriesCount, Runnable r, Result res, JSONObject rq) {
        this(ctx, url, retriesCount, r, res);
        mRq = rq;
    }

    /**
     * Caller Result and caller coordinates, plus extra request keys.
     */
    public DbCommitTask(Context ctx, final String url, int retriesCount,
                        Runnable r, Result res, LatLng coords,
                        Map<String, Object> additionalEntries) {
        this(ctx, url, retriesCount, r, res, coords);
        mAdditionalEntries = additionalEntries;
    }

    public DbCommitTask(Context ctx, final String url, int retriesCount,
                        Runnable r, Map<String, Object> additionalEntries) {
        this(ctx, url, retriesCount, r);
        mAdditionalEntries = additionalEntries;
    }

    /**
     * Logging Result, app location, extra keys and a preset body together.
     */
    public DbCommitTask(Context ctx, final String url, int retriesCount, Runnable r,
                        Map<String, Object> additionalEntries, JSONObject rq) {
        this(ctx, url, retriesCount, r);
        mAdditionalEntries = additionalEntries;
        mRq = rq;
    }

    @Override
    public Context getContext() {
        return mCtx;
    }

    /**
     * The transaction's model set: these are written into the request and, on acceptance, saved
     * together with the server's models.
     */
    public Set<Model> getModels(){
        return mTransaction.getModels();
    }

    public <T extends Model> T find(Class<T> modelClass, QueryCriteria c)
        throws Model.NoSuchAttributeException, Database.Exception
    {
        T m = mTransaction.find(modelClass, c);
        return m;
    }

    public void add (Model m){
        mTransaction.add(m);
    }

    /**
     * Returns a clone of m under an unchecked cast, so a wrong T only fails where the caller uses
     * the result, and records the original/clone pair.
     */
    public <T extends Model> T ref(Model m) {
        Model cl = m.clone();
        mOriginalRefs.add(m);
        mClonedRefs.add(cl);
        return (T) cl;
    }

    public Transaction getTransaction(){
        return mTransaction;
    }

    /**
     * The urls argument is not read; the target is always mUrl. Returns TRUE after acceptance and
     * also after a SyncRequired resync, and FALSE on cancel or any failure.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        // Every exit below passes through the outer finally, which calls onFinally and
        // finalizeTransaction, including the early return when run() declines.
        mTransaction = Application.getInstance().getDatabase().beginTransaction();
        try {
            boolean continueFlag = mRunnable.run();
            // When run() returns false, its edits are rolled back, nothing is sent and no outcome
            // callback fires.
            if(!continueFlag) {
                mTransaction.rollback();
                return Boolean.FALSE;
            }
            if(null == mRq) {
                mRq = new JSONObject();
            }
            // A caller-supplied MessageId is kept; only a missing one gets the default.
            if (!mRq.has("MessageId")) {
                mRq.put("MessageId", "ConfirmOrderV2");
            }
            // Each Writer adds one model's JSON into the same shared mRq object.
            for (Model m : getModels()) {
                Writer w = new Writer(mRq);
                w.write(m);
            }
            // The coordinates are sent as strings taken from the lat and lng attributes.
            if(null != mLoc) {
                mRq.put("Latitude", mLoc.getString("lat"));
                mRq.put("Longitude", mLoc.getString("lng"));
            }

            if (null != mAdditionalEntries) {
                final Set<Map.Entry<String, Object>> es = mAdditionalEntries.entrySet();
                for (Iterator<Map.Entry<String, Object>> it = es.iterator();
                     it.hasNext(); ) {
                    Map.Entry<String, Object> entry = it.next();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        mRq.put(entry.getKey(), (String) value);
                    } else if (value instanceof JSONObject) {
                        mRq.put(entry.getKey(), (JSONObject) value);
                    } else {
                        mRq.put(entry.getKey(), value);
                    }
                }
            }

            // Posts the finished body through the parent class. A false result means the exchange
            // failed, so the local edits are rolled back before onFailure.
            final Boolean res = super.doInBackground(mUrl, mRq.toString());

            if(!res) {
                Application.getInstance().getDatabase().rollback();
                mResult.onFailure();
                return res;
            }

            // Extractor supplies the response's model JSON objects for both branches below.
            final JSONObject respJSON = getResponseJson();
            final Extractor e = new Extractor(respJSON);

            // TxStatus arrives as a string and is parsed, for example "3" gives status 3. A
            // non-numeric value is only logged, leaving the Result's status unchanged, which is -1
            // unless set earlier.
            if (respJSON.has("TxStatus")) {
                try {
                    mResult.setStatus(Integer.valueOf(respJSON.getString("TxStatus")));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }

            // Server rejected the local changes: drop them and store the server's models instead
            if (respJSON.has("SyncRequired")) {
                // Rolling back drops run()'s edits, so the new transaction holds only the server's
                // models. Its finally finalizes this inner transaction, and the outer finally
                // calls finalizeTransaction again.
                Application.getInstance().getDatabase().rollback();
                Application.getInstance().getDatabase().beginTransaction();
                try {
                    for (JSONObject o : e.getModelsJSON()) {
                        final Reader r = new Reader(Application.getInstance()
                                .getDatabase());
                        final Model m = r.readModel(o);
                        // readModel can yield null; such entries are skipped rather than saved.
                        if (m != null) {
                            m.save();
                        }
                    }
                    Application.getInstance().getDatabase().commit();
                } catch (Database.Exception e1) {
                    e1.printStackTrace();
                    Application.getInstance().getDatabase().rollback();
                    mResult.onFailure();
                    return false;
                } finally {
                    Application.getInstance().getDatabase().finalizeTransaction();
                }
                // Reached only after the server's models were committed; res is TRUE here.
                mResult.onChangesRejected();
                return res;
            }

            try {
                // A server model joins the set only when the set does not already contain an equal
                // one, so an equal local instance is the one saved. All models are then saved in
                // the transaction opened at the start and committed.
                final Set<Model> models = getModels();
                for (JSONObject o : e.getModelsJSON()) {
                    final Reader r = new Reader(Application.getInstance()
                            .getDatabase());
                    Model m = r.readModel(o);
                    if(!models.contains(m) && m != null) {
                        models.add(m);
                    }
                }
                for(Model m : models){
                    m.save();
                }
                Application.getInstance().getDatabase().commit();
                mResult.onChangesAccepted();
            } catch (Database.Exception e1) {
                e1.printStackTrace();
                Application.getInstance().getDatabase().rollback();
                mResult.onFailure();
                return false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
            mResult.onFailure();
            return Boolean.FALSE;
        } catch (Model.NoSuchAttributeException e) {
            e.printStackTrace();
            mResult.onFailure();
            return Boolean.FALSE;
        } finally {
            mResult.onFinally();
            Application.getInstance().getDatabase().finalizeTransaction();
        }

        return Boolean.TRUE;
    }

    /**
     * Schedules execute(mUrl) on the main thread's looper, so it may be called from any thread.
     * java.lang.Runnable is named in full because the nested Runnable class shadows it.
     */
    public synchronized void tryCommit(){
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new java.lang.Runnable() {
            @Override
            public void run() {
                execute(mUrl);
            }
        });
    }

    /**
     * Caller's unit of work. run() edits data through getTask() inside the open transaction and
     * returns false to cancel the commit.
     */
    public static abstract class Runnable {
        private DbCommitTask mTask;

        public DbCommitTask getTask(){
            return mTask;
        }

        public void setTask(DbCommitTask trans){
            mTask = trans;
        }

        public abstract boolean run();
    }

    /**
     * Receives the outcome. Its status holds the parsed TxStatus, or -1 when none was parsed.
     */
    public static abstract class Result {
        private DbCommitTask mTask;
        private int mStatus = -1;

        public void setStatus(int s) {
            mStatus = s;
        }

        public int getStatus() {
            return mStatus;
        }

        public  DbCommitTask getTask(){
            return mTask;
        }

        public void setTask(DbCommitTask trans){
            mTask = trans;
        }

        public abstract void onChangesAccepted();

        public abstract void onChangesRejected();

        public abstract void onFailure();

        public abstract void onFinally();
    }
}
