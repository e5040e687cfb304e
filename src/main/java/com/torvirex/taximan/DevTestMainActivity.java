/*
 * Developer test screen that runs one database experiment each time it resumes and logs the
 * outcome. The other test methods are not called from here. They exercise a DbCommitTask commit,
 * model field listing, a scheduled executor, and a transaction with save and commit. All of them
 * use the shared Database from Application.getInstance() and report through Log or printed stack
 * traces, not through the layout.
 */
package com.torvirex.taximan;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.db.data.models.Setting;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.db.Transaction;
import com.torvirex.taximan.lib.db.modelrepr.ModelRepresentation;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DevTestMainActivity extends BaseAppCompatActivity {
    private final static String TAG = DevTestMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devtest_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        doTest5();
    }

    /**
     * Gets the vehicle_id setting through findOrInstantiate and logs whether it equals a fresh
     * Setting built with name session_id and value 1.
     */
    private void doTest5() {
        try {
            Database db = Application.getInstance().getDatabase();

            Setting dsVersionSetting2 = (Setting) db.findOrInstantiate(Setting.class, new QueryCriteria().add("name", "vehicle_id"));
            final boolean b = dsVersionSetting2.equals(new Setting("name", "session_id", "value", "1"));
            Log.d(TAG, String.valueOf(b));
        } catch (Model.NoSuchAttributeException e) {
            e.printStackTrace();
        } catch (Database.Exception e) {
            e.printStackTrace();
        }
    }

    private void doTest3() {
        // The field names are fetched and discarded; only the call itself is exercised.
        ModelRepresentation t = ModelRepresentation.getRepresentationFor(Order.class);
        t.getFieldNames();
    }

    protected void doTest2() {
        // Builds a commit task for the path /order/4071/statusv2. The runnable changes the local
        // order. The Result callbacks log d1, d2 or d3 for accepted, rejected and failed outcomes.
        DbCommitTask t = new DbCommitTask(this, "/order/4071/statusv2", 2, new DbCommitTask.Runnable() {
            @Override
            public boolean run() {
                DbCommitTask t = getTask();
                try {
                    final Order o = t.find(Order.class, new QueryCriteria().add("remote_id", "4071"));
                    // Example: status 5 becomes 3, while 132 or more is left as it is. The
                    // runnable returns true in both cases.
                    if (o.getInteger("status") < 132) {
                        o.set("status", 3);
                    }
                    return true;
                } catch (Model.NoSuchAttributeException e) {
                    e.printStackTrace();
                } catch (Database.Exception e) {
                    e.printStackTrace();
                }
                // Only reached when a lookup or attribute exception was caught.
                return false;
            }
        }, new DbCommitTask.Result() {
            @Override
            public void onChangesAccepted() {
                Log.d(TAG, "d1");
            }

            @Override
            public void onChangesRejected() {
                Log.d(TAG, "d2");
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "d3");
            }

            @Override
            public void onFinally() {
            }
        });
        t.tryCommit();
    }

    protected void doTest4() {
        final ScheduledThreadPoolExecutor x = new ScheduledThreadPoolExecutor(2);
        // Schedules an empty task at a fixed rate of 1000 microseconds, that is one run per
        // millisecond, on a two-thread pool.
        ScheduledFuture<?> o = x.scheduleAtFixedRate(new java.lang.Runnable() {
            @Override
            public void run() {

            }
        }, 0, 1000, TimeUnit.MICROSECONDS);
        try {
            o.get();
            o.cancel(true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    protected void doTest1() {
        Database db = Application.getInstance().getDatabase();

        // The transaction opens before the lookup, so the save below is part of it.
        Transaction tr = Application.getInstance().getDatabase().beginTransaction();
        try {
            Setting dsVersionSetting2 = (Setting) db.findOrInstantiate(Setting.class, new QueryCriteria().add("name", "order_id"));
            dsVersionSetting2.set("value", "1234");
            Log.d(TAG, dsVersionSetting2.toString());
            Log.d(TAG, dsVersionSetting2.getCommittedState().toString());
            // Save and commit run before the second set. The second pair of logs therefore
            // compares a value set after the commit with the committed state.
            dsVersionSetting2.save();
            tr.commit();
            dsVersionSetting2.set("value", "commit tes32");

            Log.d(TAG, dsVersionSetting2.toString());
            Log.d(TAG, dsVersionSetting2.getCommittedState().toString());

        } catch (Database.Exception e) {
            e.printStackTrace();
        } catch (Model.NoSuchAttributeException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Rolls back when the transaction is still open, as happens after an exception thrown
            // before commit.
            if (!tr.isFinished()) {
                tr.rollback();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
