/*
 * Posts url[1] as the body to the service path url[0] and also shows a progress dialog, since it
 * extends ModalSrvAsyncTask. Success means the response parsed as a JSON object into mRespJson;
 * any Throwable yields false.
 */
package com.torvirex.taximan.lib;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GenericPOSTWSAsyncTask extends ModalSrvAsyncTask<WSHTTPSUrlConnection> {
    protected JSONObject mRespJson;

    public GenericPOSTWSAsyncTask(Context ctx) {
        super( new WSHTTPSUrlConnection(ctx) );
    }
    public GenericPOSTWSAsyncTask(Context ctx, OnPostExecCallback cb){
        super(new WSHTTPSUrlConnection(ctx), cb);
    }

    protected void onPreExecute(){
        super.onPreExecute();
        Log.e("AsyncTask", "onPreExecute");
    }

    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... url) {
        // Taken outside the try, so fewer than two parameters throw rather than yield false.
        final String updateMsg = url[1];
        Boolean taskResult = false;
        try {
            openUrlConnection(url);
            preparePost(updateMsg);
            DataOutputStream out = new DataOutputStream(this.getUrlConnection().getOutputStream());
            out.write(updateMsg.getBytes());
            out.close();

            InputStream in = new BufferedInputStream(this.getUrlConnection().getInputStream());
            String str = BaseSrvAsyncTask.convertStreamToString(in);
            // A body that is not a JSON object, for example an array or an empty string, lands in
            // the catch and the task returns false.
            mRespJson = new JSONObject(str);
            taskResult = true;
        } catch (Throwable t ) {
            t.printStackTrace();
        } finally {
            ((HttpsURLConnection)this.getUrlConnection()).disconnect();
        }
        return taskResult;
    }

}
