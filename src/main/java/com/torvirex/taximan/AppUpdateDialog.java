/*
 * Shows an update prompt whose install button downloads a new package from the URL in the
 * launching intent's "AppUpdateUrl" extra. A click stops location updates and starts an
 * AppUpdateTask. When the task completes, its callback sets RESULT_OK with the original intent and
 * registers an observer that finishes the activity. The finish waits for the next onPostResume,
 * which the activity forwards to its delegate, instead of happening inside the callback.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Observable;
import java.util.Observer;

public class AppUpdateDialog extends Activity {
    private OnPostResumeObservableDelegate mOnPostResumeObservableDelegate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any onPostResume, so the forwarding in onPostResume has a
        // delegate to call.
        mOnPostResumeObservableDelegate = new OnPostResumeObservableDelegate(this);

        setContentView(R.layout.activity_dialog_appupdate);

        Button btnInstall = findViewById(R.id.btnInstall);

        final Intent intent = getIntent();

        btnInstall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Application.getInstance().stopLocationUpdates();

                // Update the app with downloading the apk file
                AppUpdateTask task = new AppUpdateTask(AppUpdateDialog.this, new BaseSrvAsyncTask.OnPostExecCallback() {
                    @Override
                    public void onPostExecute(Boolean rc) {
                        // The result code is RESULT_OK for any rc value.
                        setResult(Activity.RESULT_OK, intent);

                        getOnPostResumeObservable().addObserver(new Observer() {
                            @Override
                            public void update(Observable observable, Object o) {
                                finish();
                            }
                        });
                    }
                });

                String urlStr = intent.getStringExtra("AppUpdateUrl");

                task.execute(urlStr);
            }
        });
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        mOnPostResumeObservableDelegate.onPostResume();
    }

    public OnPostResumeObservableDelegate.OnPostResumeObservable getOnPostResumeObservable() {
        return mOnPostResumeObservableDelegate.getOnPostResumeObservable();
    }
}
