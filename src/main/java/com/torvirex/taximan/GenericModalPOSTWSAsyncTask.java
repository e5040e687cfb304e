/*
 * Sends a string body to a web service over HTTPS as a POST on a background thread and parses the
 * reply into mRespJson as a JSON object. doInBackground opens the connection from its arguments
 * through openUrlConnection, configures it with preparePost, writes the body and then reads the
 * response. If the server's response makes getInputStream throw, the response code and error body
 * are logged and the task reports failure. Any throwable becomes a false result, and the
 * connection is disconnected in every case before the result reaches onPostExecute.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GenericModalPOSTWSAsyncTask extends ModalSrvAsyncTask<WSHTTPSUrlConnection> {
    private static final String TAG = GenericModalPOSTWSAsyncTask.class.getSimpleName();

    protected JSONObject mRespJson;

    public GenericModalPOSTWSAsyncTask(Context ctx) {
        super(new WSHTTPSUrlConnection(ctx));
    }
    public GenericModalPOSTWSAsyncTask(Context ctx, BaseSrvAsyncTask.OnPostExecCallback cb) {
        super(new WSHTTPSUrlConnection(ctx), cb);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.e("AsyncTask", "onPreExecute");
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if (success) {

        } else {
        }
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // args[1] is the request body; it is read before the try, so fewer than two arguments
        // throws out of doInBackground instead of returning false.
        String updateMsg = args[1];

        try {
            openUrlConnection(args);

            preparePost(updateMsg);

            DataOutputStream out = new DataOutputStream(getUrlConnection().getOutputStream());
            // getBytes uses the platform default charset to encode the body.
            byte[] buffer = updateMsg.getBytes();
            out.write(buffer);
            out.close();

            InputStream in;

            try {
                in = new BufferedInputStream(getUrlConnection().getInputStream());
            } catch (IOException ioe) {
                try {
                    int respCode = ((HttpsURLConnection) getUrlConnection()).getResponseCode();

                    InputStream err = ((HttpsURLConnection) getUrlConnection()).getErrorStream();
                    String errMsg = SrvUrlConnection.convertStreamToString(err);

                    Log.d(TAG, "RetryableWSAsyncTask Failed: " + respCode + " " + errMsg);
                    err.close();
                } catch (IOException e) {
                }

                // This plain Exception only moves control to the outer catch, so the task returns
                // false after the error details have been logged.
                throw new Exception();
            }
            String respTxt = convertStreamToString(in);

            // A reply that is not a JSON object throws JSONException here, and the outer catch
            // turns that into a false result.
            mRespJson = new JSONObject(respTxt);

            in.close();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            ((HttpsURLConnection) getUrlConnection()).disconnect();
        }

        return true;
    }
}
