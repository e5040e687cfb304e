/*
 * Performs an HTTPS POST of a string body on a background thread and parses the reply into
 * mRespJson as a JSON object. doInBackground opens the connection from its arguments, configures
 * it with preparePost, writes the body and reads the whole response. When getInputStream throws,
 * the response code and error stream are logged and the task returns false. Every throwable is
 * turned into false, and the connection is disconnected in all cases. onPostExecute only forwards
 * the result to the superclass.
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

public class GenericPOSTWSAsyncTask extends ModalSrvAsyncTask<WSHTTPSUrlConnection> {
    private static final String TAG = GenericPOSTWSAsyncTask.class.getSimpleName();

    protected JSONObject mRespJson;

    public GenericPOSTWSAsyncTask(Context ctx) {
        super(new WSHTTPSUrlConnection(ctx));
    }
    public GenericPOSTWSAsyncTask(Context ctx, BaseSrvAsyncTask.OnPostExecCallback cb) {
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
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // Taken from args[1] before the try, so a call with fewer than two arguments throws out of
        // the task instead of returning false.
        String updateMsg = args[1];

        try {
            openUrlConnection(args);

            preparePost(updateMsg);

            DataOutputStream out = new DataOutputStream(getUrlConnection().getOutputStream());
            // The body is encoded with the platform default charset.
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

                // The exception only jumps to the outer catch, making the task return false once
                // the error has been logged.
                throw new Exception();
            }
            String respTxt = convertStreamToString(in);
            // The stream is closed before parsing, so it has already been released if the JSON
            // parse fails.
            in.close();

            // Throws JSONException for a reply that is not a JSON object, which the outer catch
            // turns into false.
            mRespJson = new JSONObject(respTxt);

        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            ((HttpsURLConnection) getUrlConnection()).disconnect();
        }

        return true;
    }
}
