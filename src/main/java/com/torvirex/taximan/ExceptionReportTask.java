/*
 * Reports errors to the server path /user/status through the RetryableWSAsyncTask it extends. A
 * report is either a JSON object supplied by the caller or, built in doInBackground, a list of a
 * Throwable's stack frames. sendErrorFile turns a saved report file into such a task. Its overload
 * without a callback deletes the file once the send returns true.
 */
package com.torvirex.taximan;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReportTask extends RetryableWSAsyncTask {
    private Thread mThread;
    /**
     * Used only when mMsg is null. A task built from a Throwable must receive a non-null one,
     * since doInBackground reads its stack trace.
     */
    private Throwable mThrowable;
    /**
     * When set, this object is sent unchanged and any throwable is ignored.
     */
    private JSONObject mMsg;

    public ExceptionReportTask(Context ctx, int maxRetries, Thread thread, Throwable throwable) {
        super(ctx, maxRetries);
        mThread = thread;
        mThrowable = throwable;
    }

    public ExceptionReportTask(Context ctx, int maxRetries, JSONObject msg) {
        super(ctx, maxRetries);
        mMsg = msg;
    }

    public ExceptionReportTask(Context ctx, int maxRetries, JSONObject msg, BaseSrvAsyncTask.OnPostExecCallback cb) {
        super(ctx, maxRetries, cb);
        mMsg = msg;
    }

    public ExceptionReportTask(Context ctx, int maxRetries, Thread thread, Throwable throwable, BaseSrvAsyncTask.OnPostExecCallback cb) {
        super(ctx, maxRetries, cb);
        mThread = thread;
        mThrowable = throwable;
    }

    /**
     * Reads the whole file, parses it as one JSON object, and executes a new task built on the
     * Application instance.
     */
    public static void sendErrorFile(Context ctx, File file, int maxRetries, BaseSrvAsyncTask.OnPostExecCallback cb) throws Exception {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        String msg = "";

        try {
            fis = new FileInputStream(file);

            // Here BufferedInputStream is added for fast reading.
            bis = new BufferedInputStream(fis);
            // readLine drops line terminators, so a file with the lines {"a": and 1} yields
            // {"a":1}. A JSON report split over several lines still parses.
            dis = new DataInputStream(bis);

            // Read until no more bytes are available.
            while (dis.available() != 0) {
                // Append the next line of the file.
                msg += dis.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (dis != null) {
                dis.close();
            }
        }

        // An empty result comes from an empty file, or from a missing or unreadable one, since
        // those exceptions are only printed above. In every such case no task is sent.
        if (msg.equals("")) {
            throw new Exception();
        }
        // Text that is not a JSON object throws JSONException to the caller.
        JSONObject m = new JSONObject(msg);
        ExceptionReportTask tsk = new ExceptionReportTask(Application.getInstance(), maxRetries, m, cb);
        tsk.execute();
    }

    public static void sendErrorFile(Context ctx, final File file, int maxRetries) throws Exception {
        sendErrorFile(ctx, file, maxRetries, new BaseSrvAsyncTask.OnPostExecCallback(){
            @Override
            public void onPostExecute(Boolean result) {
                // Deletes the file only on Boolean.TRUE; false or null keeps it.
                if (Boolean.TRUE.equals(result)) {
                    file.delete();
                }
            }

        });
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // The path is fixed; any urls passed to execute are ignored.
        String url = "/user/status";
        JSONObject m = new JSONObject();
        if (mMsg != null) {
            m = mMsg;
        } else {
            // Each frame becomes one object in ExceptionStacktrace with ClassName, FileName,
            // LineNumber and MethodName. IsNativeMethod is 0 for a Java frame and 1 for a native
            // one.
            StackTraceElement[] traces = mThrowable.getStackTrace();

            JSONArray est = new JSONArray();
            try {
                m.put("MessageId", "ErrorReport");
                m.put("ExceptionStacktrace", est);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            for (StackTraceElement st : traces) {
                JSONObject stJson = new JSONObject();
                try {
                    stJson.put("ClassName", st.getClassName());
                    stJson.put("FileName", st.getFileName());
                    stJson.put("LineNumber", st.getLineNumber());
                    stJson.put("MethodName", st.getMethodName());
                    stJson.put("IsNativeMethod", st.isNativeMethod() ? 1 : 0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                est.put(stJson);
            }
        }
        // Hands the path and the JSON text to the parent task.
        return super.doInBackground(url, m.toString());
    }
}
