/*
 * Sends one HTTPS request through a WSHTTPSUrlConnection, optionally posting a body, and parses
 * the reply as JSON, retrying failed attempts with exponential back-off. doInBackground passes the
 * retry budget to doInBackgroundRecursively. Each failed attempt sleeps for the next back-off
 * interval and calls itself with one retry fewer. On success the parsed JSON is kept for
 * getResponseJson and the application's wsHB is called.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.util.Log;

import com.google.api.client.util.ExponentialBackOff;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class RetryableWSAsyncTask extends BaseSrvAsyncTask<WSHTTPSUrlConnection> {

    private static final String TAG = RetryableWSAsyncTask.class.getSimpleName();

    /**
     * Total number of attempts: 3 means up to three requests with two sleeps between them; 1 or
     * less means a single attempt and no sleep.
     */
    protected int mMaxRetries = 1;
    private boolean mUsePost = true;
    protected JSONObject mRespJson;

    public RetryableWSAsyncTask(Context ctx, int maxRetries) {
        super(new WSHTTPSUrlConnection(ctx));
        this.mMaxRetries = maxRetries;
    }

    public RetryableWSAsyncTask(Context ctx, int maxRetries, OnPostExecCallback cb) {
        super(new WSHTTPSUrlConnection(ctx), cb);
        this.mMaxRetries = maxRetries;
    }

    /**
     * Built once per task from the settings registry, so the intervals grow only across the
     * retries of this task.
     */
    private ExponentialBackOff mBackOff = new ExponentialBackOff.Builder()
        .setInitialIntervalMillis(SettingsRegistry.Companion.on(Application.getInstance())
            .getEbInitialIntervalMillis())
        .setMaxElapsedTimeMillis(SettingsRegistry.Companion.on(Application.getInstance())
            .getEbMaxElapsedTimeMillis())
        .setMaxIntervalMillis(SettingsRegistry.Companion.on(Application.getInstance())
            .getEbMaxIntervalMillis())
        .setMultiplier(SettingsRegistry.Companion.on(Application.getInstance())
            .getEbMultiplier())
        .setRandomizationFactor(SettingsRegistry.Companion.on(Application.getInstance())
            .getEbRandomizationFactor())
        .build();

    /**
     * @param urlString fullUrlString, POST body
     * @return Success/Fail
     */
    @Override
    protected Boolean doInBackground(String... urlString) {
        try {
            // urlString[0] is the URL and, when posting, urlString[1] is the body.
            return doInBackgroundRecursively(this.mMaxRetries, urlString);
        } catch (StackOverflowError e) {
            e.printStackTrace();
            return false;
        }
    }

    protected boolean doInBackgroundRecursively(
        final int retries,
        final String... urlString) {

        final String updateMsg;


        try {
            openUrlConnection(urlString);

            // When posting is off, urlString[1] is ignored and only the reply is read.
            if (usePost()) {
                updateMsg = urlString[1];
                // Create the data
                preparePost(updateMsg);

                // Send the request
                DataOutputStream wr = new DataOutputStream(
                    getUrlConnection().getOutputStream());
                wr.write(updateMsg.getBytes());
                wr.close();
            }

            String str;
            InputStream in;
            try {
                    in = new BufferedInputStream(
                        getUrlConnection().getInputStream());
            } catch (IOException e) {
                try {
                    int responseCode = (
                        (HttpsURLConnection) getUrlConnection()).getResponseCode();
                    InputStream err = (
                        (HttpsURLConnection) getUrlConnection()).getErrorStream();
                    String strErr = SrvUrlConnection.convertStreamToString(err);
                    Log.d(TAG, "RetryableWSAsyncTask Failed: " + responseCode + " " + strErr);

                    err.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Error responses count as a failed attempt and are retried below
                throw new Exception();
            }
            str = convertStreamToString(in);
            in.close();
            // A reply that is not a JSON object throws here and counts as a failed attempt.
            mRespJson = new JSONObject(str);
            Application.getInstance().wsHB();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            final int tmpRetries = retries - 1;
            if (tmpRetries > 0) {
                try {
                    // nextBackOffMillis returns BackOff.STOP (-1) once the max elapsed time has
                    // passed; Thread.sleep rejects a negative value with IllegalArgumentException,
                    // which ends the retries with false.
                    Thread.sleep(mBackOff.nextBackOffMillis());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e) {
                    return false;
                }
                return doInBackgroundRecursively(tmpRetries, urlString);
            }
        }
        finally {
            ((HttpsURLConnection)getUrlConnection()).disconnect();
        }
        // Reached when the last allowed attempt fails.
        return false;

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    public boolean usePost() {
        return mUsePost;
    }
    public void usePost(boolean v) {
        mUsePost = v;
    }

    public JSONObject getResponseJson() {
        return mRespJson;
    }
}
