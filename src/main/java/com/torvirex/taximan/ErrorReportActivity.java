/*
 * Error screen whose only way out is its home button. Pressing it starts the dashboard in a
 * cleared task, and this activity finishes once its post-resume observable notifies. Back presses
 * do nothing and no options menu is shown.
 */
package com.torvirex.taximan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ErrorReportActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_report);

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final Intent nextActivityIntent = new Intent(ErrorReportActivity.this, DashboardActivity.class);
                // Together these flags start the dashboard as the root of a fresh task, removing
                // the activities of the old task.
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextActivityIntent);
                // Finishing is deferred to an observer of getOnPostResumeObservable instead of
                // being called right after startActivity.
                getOnPostResumeObservable().addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        finish();
                    }
                });
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getBoolean("isCancelledByClient", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled here
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false hides the options menu.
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
