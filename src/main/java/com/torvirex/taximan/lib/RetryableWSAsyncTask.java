/*
 * Calls the web service with up to mMaxRetries attempts, posting url[1] as the body unless
 * usePost(false) was set, and keeps the last parsed JSON response for getResponseJson. Each
 * attempt opens a new connection, so after a retry the connection field refers to the newer one.
 */
package com.torvirex.taximan.lib;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class RetryableWSAsyncTask extends BaseSrvAsyncTask<WSHTTPSUrlConnection>{
    protected int mMaxRetries = 1;
    protected JSONObject mRespJson;
    private boolean mUsePost = true;

    public RetryableWSAsyncTask(Context ctx, int maxRetries) {
        super( new WSHTTPSUrlConnection(ctx) );
        mMaxRetries = maxRetries;
    }

    public RetryableWSAsyncTask(Context ctx, int maxRetries, OnPostExecCallback cb){
        super(new WSHTTPSUrlConnection(ctx), cb);
        mMaxRetries = maxRetries;
    }

    public boolean usePost(){
        return mUsePost;
    }

    public void usePost(boolean v){
        mUsePost = v;
    }

    public JSONObject getResponseJson(){
        return mRespJson;
    }

    @Override
    protected Boolean doInBackground(String... url) {
        try {
            // Retries are recursive, so a stack overflow from a very large count is caught and
            // reported as false.
            return doInBackgroundRecursively(mMaxRetries, url);
        } catch (StackOverflowError e) {
            e.printStackTrace();
            return false;
        }
    }

    protected boolean doInBackgroundRecursively(int retries, String... url) {
        try {
            this.openUrlConnection(url);
            if(usePost()){
                String updateMsg = url[1];
                preparePost(updateMsg);
                DataOutputStream out = new DataOutputStream(this.getUrlConnection().getOutputStream());
                out.write(updateMsg.getBytes());
                out.close();
            }

            InputStream in = new BufferedInputStream(this.getUrlConnection().getInputStream());
            String str = BaseSrvAsyncTask.convertStreamToString(in);
            mRespJson = new JSONObject(str);
            return true;
        } catch (Throwable t ) {
            t.printStackTrace();
            // maxRetries counts attempts in total: 3 tries with 3, 2 and 1 and then stops, while 0
            // or 1 gives a single try.
            if (retries-1 > 0) {
                return doInBackgroundRecursively(retries - 1, url);
            }
        } finally {
            ((HttpsURLConnection)this.getUrlConnection()).disconnect();
        }
        // Reached when this attempt failed and no retry was left, after the finally has
        // disconnected the current connection.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

}
