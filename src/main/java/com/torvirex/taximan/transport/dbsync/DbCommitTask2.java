/*
 * Sends a desired state, built from cloned model references, to a web service and stores whatever
 * models the server returns, repeating the exchange when the server answers SyncRequired. A
 * DesiredState's tryAttain() obtains clones through ref() and edits them. doInBackground then
 * writes only those clones, plus location, protocol version and extra entries, into one JSON
 * request. Unlike DbCommitTask, no transaction stays open across the request; this class itself
 * saves only the server's response models, each batch in a short transaction. On SyncRequired, the
 * whole pass, tryAttain() included, repeats by recursion up to resyncCount times, and mResyncDepth
 * makes onFinally and the last finalizeTransaction run once, in the outermost call.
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

public class DbCommitTask2 extends ModalRetryableWSAsyncTask{
    /**
     * Log tag, also used by the debug-only logging Result of the convenience constructors.
     */
    static final String TAG = DbCommitTask2.class.getSimpleName();

    /**
     * Extra top-level request keys, written last so they replace same-named keys; null means none.
     */
    private Map<String, Object> mAdditionalEntries = null;
    protected Context mCtx;
    protected Result mResult;
    protected DesiredState mRunnable;
    protected String mUrl;
    protected ArrayList<Model> mModels = new ArrayList<Model>();
    protected Thread mCommitThread;
    /**
     * Limit on SyncRequired repeats; with 0, the first SyncRequired already ends as rejected.
     */
    private int mResyncCount = 0;
    /**
     * Counts the SyncRequired responses this task has handled and is compared against
     * mResyncCount.
     */
    private int mResyncNum = 0;
    /**
     * Recursion depth of doInBackground; it is 0 only in the outermost call.
     */
    private int mResyncDepth = 0;
    /**
     * Parallel lists filled by ref(); index i of each holds an original and its clone. mClonedRefs
     * is what the request serializes.
     */
    private List<Model> mOriginalRefs = new ArrayList<Model>();
    private List<Model> mClonedRefs = new ArrayList<Model>();
    /**
     * Request body shared by every resync pass, so later passes add keys to the object earlier
     * passes built, and a MessageId set once stays.
     */
    private JSONObject mRq;
    /**
     * Coordinates sent as Latitude and Longitude; null drops both keys.
     */
    protected LatLng mLoc;
    protected int mRetriesCount;

    /**
     * Every other constructor ends here. resyncCount bounds SyncRequired repeats, retriesCount
     * goes to the parent class, and mLoc is seeded from the app location when one exists.
     */
    public DbCommitTask2(Context ctx, final String url,
                         int retriesCount, int resyncCount, DesiredState r, Result res) {
        super(ctx, retriesCount);
        mRunnable = r;
        mCtx = ctx;
        mRunnable.setTask(this);
        mResult = res;
        mResult.setTask(this);
        mUrl = url;
        mRetriesCount = retriesCount;
        mResyncCount = resyncCount;

        mLoc = new LatLng();
        final Application app = Application.getInstance();
        Location loc = app.getLocation();
        if(null != loc){
            try {
                mLoc.set("lat", loc.getLatitude());
                mLoc.set("lng", loc.getLongitude());
            } catch (Model.NoSuchAttributeException e) {
                // A failed set is only logged, and construction continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * Debug-only logging Result with a preset body. The chain through the (res, ll, rq)
     * constructor replaces mLoc with the blank LatLng passed here, so the location is read again
     * below.
     */
    public DbCommitTask2(Context ctx, final String url,
                         int retriesCount, int resyncCount,DesiredState r, JSONObject rq) {
        this(ctx, url, retriesCount, resyncCount, r,
                new Result() {
                    @Override
                    public void onChangesAccepted() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onChangesAccepted()");
                        }
                    }

                    @Override
                    public void onChangesRejected() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onChangesRejected()");
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onFailure()");
                        }
                    }

                    @Override
                    public void onFinally() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onFinally()");
                        }
                    }
                },
                new LatLng(),
                rq);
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
     * Logging Result without a preset body; mLoc is re-read below because the (res, ll)
     * constructor replaced it.
     */
    public DbCommitTask2(Context ctx, final String url,
                         int retriesCount, int resyncCount,DesiredState r) {
        this(ctx, url, retriesCount, resyncCount, r,
                new Result() {
                    @Override
                    public void onChangesAccepted() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onChangesAccepted()");
                        }
                    }

                    @Override
                    public void onChangesRejected() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onChangesRejected()");
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onFailure()");
                        }
                    }

                    @Override
                    public void onFinally() {
                        if (BuildConfig.DEBUG) {
                            Log.d(DbCommitTask2.TAG, "DbCommitTask2 at " + url + ", onFinally()");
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
     * Replaces the app-location mLoc with ll; a null ll removes Latitude and Longitude from the
     * request.
     */
    public DbCommitTask2(Context ctx, final String url,
                         int retriesCount, int resyncCount, DesiredState r, Result res, LatLng ll) {
        this(ctx, url, retriesCount, resyncCount, r, res);
        mLoc = ll;
    }

    public DbCommitTask2(Context ctx, final String url,
                         int retriesCount, int resyncCount, DesiredState r, Result res, LatLng ll, JSONObject rq) {
        this(ctx, url, retriesCount, resyncCount, r, res, ll);
        mRq = rq;
    }

    /**
     * Keeps the app-location mLoc and presets the request body.
     */
    public DbCommitTask2(Context ctx, final String url,
                         int retriesCount, int resyncCount, DesiredState r, Result res, JSONObject rq) {
        this(ctx, url, retriesCount, resyncCount, r, res);
        mRq = rq;
    }

    public DbCommitTask2(Context ctx, final String url, int retriesCount, int resyncCount,
                        DesiredState r, Result res, LatLng coords,
                        Map<String, Object> additionalEntries) {
        this(ctx, url, retriesCount, resyncCount, r, res, coords);
        mAdditionalEntries = additionalEntries;
    }

    /**
     * Logging Result and app location, plus extra request keys.
     */
    public DbCommitTask2(Context ctx, final String url, int retriesCount, int resyncCount,
                        DesiredState r, Map<String, Object> additionalEntries) {
        this(ctx, url, retriesCount, resyncCount, r);
        mAdditionalEntries = additionalEntries;
    }

    /**
     * Caller Result with extra keys; mLoc keeps the app location.
     */
    public DbCommitTask2(Context ctx, final String url, int retriesCount, int resyncCount, DesiredState r,
                         Map<String, Object> additionalEntries, Result res) {
        this(ctx, url, retriesCount, resyncCount, r, res);
        mAdditionalEntries = additionalEntries;
    }

    /**
     * Logging Result, extra keys and a preset body together.
     */
    public DbCommitTask2(Context ctx, final String url, int retriesCount, int resyncCount, DesiredState r,
                        Map<String, Object> additionalEntries, JSONObject rq) {
        this(ctx, url, retriesCount, resyncCount, r);
        mAdditionalEntries = additionalEntries;
        mRq = rq;
    }

    @Override
    public Context getContext() {
        return mCtx;
    }

    /**
     * Clones m and sets the clone's version from the original, so the clone sent carries m's
     * version whatever clone() copies. Each call appends one pair; the unchecked cast only fails
     * where the caller uses the result.
     */
    public <T extends Model> T ref(Model m) {
        Model cl = m.clone();
        cl.set("version",m.getLong("version"));
        mOriginalRefs.add(m);
        mClonedRefs.add(cl);
        return (T) cl;
    }

    /**
     * urls is not read: mUrl is used, also for the recursive resync call. Returns true only when
     * the server accepted and its models were committed.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // tryAttain() runs on every pass, so after a resync it sees the server models just
            // saved. False means nothing is sent and no outcome callback fires, only onFinally at
            // depth 0.
            boolean continueFlag = mRunnable.tryAttain();
            if(!continueFlag) {
                return Boolean.FALSE;
            }
            if(null == mRq) {
                mRq = new JSONObject();
            }
            if (!mRq.has("MessageId")) {
                mRq.put("MessageId", "ConfirmOrderV2");
            }
            // ProtocolVersion is always set to "2", replacing any caller value.
            mRq.put("ProtocolVersion", "2");

            // Only clones handed out by ref() reach the request; models never passed through ref()
            // are not sent.
            for (Model m : mClonedRefs) {
                Writer w = new Writer(mRq);
                w.write(m);
            }
            if(null != mLoc) {
                // The coordinates are sent as strings from the lat and lng attributes.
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

            // Posts the body through the parent class; false means the exchange failed.
            final Boolean res = super.doInBackground(mUrl, mRq.toString());
            if (res) {
                final JSONObject respJSON = getResponseJson();
                final Extractor e = new Extractor(respJSON);

                // A non-numeric TxStatus is only logged; on a resync pass a new value overwrites
                // the previous one.
                if (respJSON.has("TxStatus")) {
                    try {
                        mResult.setStatus(Integer.valueOf(respJSON.getString("TxStatus")));
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                }

                // Store the server's models, then retry the request up to mResyncCount times
                if (respJSON.has("SyncRequired")) {
                    Application.getInstance().getDatabase().beginTransaction();
                    try {
                        for (JSONObject o : e.getModelsJSON()) {
                            final Reader r = new Reader(Application.getInstance().getDatabase());
                            // readModel can yield null; such entries are skipped.
                            final Model m = r.readModel(o);
                            if(null != m) {
                                m.save();
                            }
                        }
                        Application.getInstance().getDatabase().commit();
                        // The post-increment compares the count from before this response. With
                        // mResyncCount 2, responses one and two see 0 and 1 and recurse, and the
                        // third sees 2 and ends as rejected, so at most three requests go out. The
                        // server's models are committed before this check, so they stay even on
                        // rejection.
                        if(mResyncNum++ >= mResyncCount) {
                            mResult.onChangesRejected();
                            return false;
                        }
                    } catch (Database.Exception e1) {
                        e1.printStackTrace();
                        Application.getInstance().getDatabase().rollback();
                        mResult.onFailure();
                        return false;
                    } finally {
                        Application.getInstance().getDatabase().finalizeTransaction();
                    }
                    // Raising the depth stops the nested call's finally from firing onFinally and
                    // finalizing. The nested call's return value, and the callback it fired,
                    // become this call's.
                    mResyncDepth++;
                    try {
                        return doInBackground(mUrl);
                    } finally {
                        mResyncDepth--;
                    }
                }

                // Accepted: this path saves only the models in the response, not the clones.
                Application.getInstance().getDatabase().beginTransaction();
                try {
                    for (JSONObject o : e.getModelsJSON()) {
                        final Reader r = new Reader(Application.getInstance().getDatabase());
                        final Model m = r.readModel(o);
                        if(null != m) {
                            m.save();
                        }
                    }
                    Application.getInstance().getDatabase().commit();
                    mResult.onChangesAccepted();
                    return true;
                } catch (Database.Exception e1) {
                    e1.printStackTrace();
                    Application.getInstance().getDatabase().rollback();
                    mResult.onFailure();
                    return false;
                } finally {
                    Application.getInstance().getDatabase().finalizeTransaction();
                }
            } else {
                // The exchange failed. No transaction was opened in this pass, so there is nothing
                // to roll back before returning res.
                mResult.onFailure();
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            mResult.onFailure();
            return Boolean.FALSE;
        } catch (Model.NoSuchAttributeException e) {
            e.printStackTrace();
            mResult.onFailure();
            return Boolean.FALSE;
        } finally {
            // Only the outermost call reports onFinally and finalizes, so a chain of resyncs still
            // yields one onFinally per execution.
            if (mResyncDepth == 0) {
                mResult.onFinally();
                Application.getInstance().getDatabase().finalizeTransaction();
            }
        }
    }

    /**
     * Posts execute(mUrl) to the main thread's looper. Here Runnable is java.lang.Runnable, since
     * the nested type is named DesiredState.
     */
    public synchronized void tryCommit(){
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                execute(mUrl);
            }
        });
    }

    /**
     * tryAttain() states the wanted result by editing clones from getTask().ref(...). It returns
     * false to send nothing and may run several times for one commit.
     */
    public static abstract class DesiredState {
        private DbCommitTask2 mTask;

        public DbCommitTask2 getTask(){
            return mTask;
        }

        public void setTask(DbCommitTask2 trans){
            mTask = trans;
        }

        public abstract boolean tryAttain();
    }

    /**
     * Receives the outcome. Its status holds the last parsed TxStatus, or -1 when none was parsed.
     */
    public static abstract class Result {
        private DbCommitTask2 mTask;
        private int mStatus = -1;

        public void setStatus(int s) {
            mStatus = s;
        }

        public int getStatus() {
            return mStatus;
        }

        public  DbCommitTask2 getTask(){
            return mTask;
        }

        public void setTask(DbCommitTask2 trans){
            mTask = trans;
        }

        public abstract void onChangesAccepted();

        public abstract void onChangesRejected();

        public abstract void onFailure();

        public abstract void onFinally();
    }
}
