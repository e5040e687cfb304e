/*
 * Shows a message's HTML body in a WebView, with a button that reports the message as read through
 * a POST to /message/status. The body comes from the intent extra "text" and the id from
 * "remote_id". On success it does not finish at once. It adds an observer to
 * getOnPostResumeObservable, and that observer finishes the activity the next time the observable
 * notifies.
 */
package com.torvirex.taximan;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set before super.onCreate runs.
        setTitle(getResources().getString(R.string.new_message));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_message);

        WebView wvMsgBody = (WebView) findViewById(R.id.wvMsgBody);
        // The charset is given in the MIME type and the encoding argument is null, so the body is
        // loaded as unencoded UTF-8 HTML.
        wvMsgBody.loadData(getIntent().getStringExtra("text"), "text/html; charset=UTF-8", null);


        Button btnRead = (Button) findViewById(R.id.btnMsgRead);

        final String remoteId = getIntent().getStringExtra("remote_id");

        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericModalPOSTWSAsyncTask tsk = new GenericModalPOSTWSAsyncTask(
                        NewMessageActivity.this,
                        new BaseSrvAsyncTask.OnPostExecCallback() {
                            @Override
                            public void onPostExecute(Boolean result) {
                                // Boolean.TRUE.equals treats a null result as failure, so the
                                // activity simply stays open.
                                if (!Boolean.TRUE.equals(result)) {
                                    return;
                                }
                                // Finishing is deferred to the next post-resume notification; a
                                // new observer is added on each successful report.
                                NewMessageActivity.this.getOnPostResumeObservable().addObserver(new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        NewMessageActivity.this.finish();
                                    }
                                });
                            }
                        });
                JSONObject msg = new JSONObject();
                try {
                    msg.put("MessageId", "MessageRead");
                    msg.put("TargetMessageId", remoteId);
                    tsk.execute("/message/status", msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
