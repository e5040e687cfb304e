/*
 * Downloads a file over HTTP into the app's private files directory as taximan.apk and returns
 * true only when the whole body was copied. onPreExecute deletes any earlier copy and grants read
 * and execute permission to all users on the files directory and on its parent. doInBackground
 * streams the body into the file, and onPostExecute makes the finished file readable by all users.
 * The context is held for the task's lifetime, and all three steps use it.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateTask extends ModalSrvAsyncTask<SrvUrlConnection> {
    final static public String TAG = "AppUpdateTask";

    private Context mCtx;

    public AppUpdateTask(Context ctx) {
        super(new SrvGenericHTTPUrlConnection(ctx));

        mCtx = ctx;
    }

    public AppUpdateTask(Context ctx, BaseSrvAsyncTask.OnPostExecCallback onPostExecCallback) {
        super(new SrvGenericHTTPUrlConnection(ctx), onPostExecCallback);

        mCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("AsyncTask", "onPreExecute");

        try {
            // delete returns false when there is no earlier file, and that result is ignored.
            File file = new File(mCtx.getFilesDir(), "taximan.apk");
            boolean ok = file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            mCtx.getFilesDir().setReadable(true, false);
            mCtx.getFilesDir().setExecutable(true, false);

            // The ".." component resolves to the directory above the files directory. Execute
            // permission on it lets other users traverse it to reach the file.
            new File(mCtx.getFilesDir().getAbsolutePath() + "/../").setExecutable(true, false);
            new File(mCtx.getFilesDir().getAbsolutePath() + "/../").setReadable(true, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean rc) {
        super.onPostExecute(rc);

        try {
            new File(mCtx.getFilesDir(), "taximan.apk").setReadable(true, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses only sUrl[0]. An empty array throws inside the try block, and the task returns false.
     */
    @Override
    protected Boolean doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        boolean streamOpened = false;
        boolean outputOpened = false;

        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 returns false before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());

                return false;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());
            // These flags let the finally block close only the streams that were actually opened.
            streamOpened = true;
            output = mCtx.openFileOutput("taximan.apk",Context.MODE_PRIVATE);
            outputOpened = true;

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per 4096-byte chunk, so a cancelled task stops
                // within one chunk of the copy.
                if (isCancelled()) {
                    input.close();
                    return false;
                }
                total += count;
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure, including a malformed URL or an I/O error partway through the copy,
            // returns false. It can leave a partial taximan.apk until the next onPreExecute
            // deletes it.
            return false;
        } finally {
            try {
                if (outputOpened)
                    output.close();
                if (streamOpened)
                    input.close();
            } catch (IOException ignored) {
            }

            // connection is non-null once openConnection has succeeded, so it is released on every
            // exit path after that point.
            if (connection != null)
                connection.disconnect();
        }

        return true;
    }
}
