/*
 * Abstract base that keeps an Android Context and an HttpURLConnection, which subclasses create in
 * openUrlConnection, and offers three static ways to read a response stream into a String and one to
 * undo its Content-Encoding. Nothing
 * in this class assigns mUrlConnection, so a subclass must open the connection before
 * getUrlConnection or preparePost is used. preparePost then configures that connection for a JSON
 * POST, and a caller writes the body and reads the reply with one of the stream helpers.
 */
package com.torvirex.taximan;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public abstract
class SrvUrlConnection {

    protected Context ctx;
    protected HttpURLConnection mUrlConnection;

    protected abstract void openUrlConnection(String... params) throws IOException,
            CertificateException,
            NoSuchAlgorithmException,
            KeyStoreException,
            KeyManagementException;

    public SrvUrlConnection(Context ctx) {
        this.ctx = ctx;
    }

    /** Wraps a response stream in the decoder that its Content-Encoding names: gzip or deflate. */
    public static InputStream decode(InputStream in, String contentEncoding) throws IOException {
        if ("gzip".equals(contentEncoding)) return new GZIPInputStream(in);
        if ("deflate".equals(contentEncoding)) return new InflaterInputStream(in);
        return in;
    }

    public static String convertStreamToString(InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token, decoded with the platform default charset; an empty stream has no
        // token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static String inputStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            // readLine drops line terminators, so lines are joined with no separator. An interrupt
            // stops the loop early and returns the text read so far, and an IOException is printed
            // and likewise returns partial text.
            while ((line = rd.readLine()) != null && !Thread.currentThread().isInterrupted()) {
                total.append(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        String s = total.toString();
        return s;
    }

    public static String inputStreamToStringInterruptible(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean eos = false;
        // Reads up to what available() reports, or waits for at least one byte when it reports none.
        // The loop ends when a read returns no bytes (end of stream), or when the thread is interrupted.
        while (!eos && !Thread.currentThread().isInterrupted()) {
            int availableBytesCount = Math.max(is.available(), 1);

            if(availableBytesCount>0) {
                byte[] bytes = new byte[availableBytesCount];
                int byteCount = is.read(bytes);
                if(byteCount>0) {
                    // Each chunk is decoded on its own with the platform default charset.
                    sb.append(new String(bytes));
                    continue;
                }
                else {
                    eos = true;
                }
            }
        }
        return sb.toString();
    }

    public Context getContext() {
        return ctx;
    }

    public HttpURLConnection getUrlConnection() {
        return mUrlConnection;
    }

    public void preparePost(String updateMsg) throws ProtocolException {
        // Both the header and fixed-length mode use the byte length in the default charset, so the
        // caller must write exactly updateMsg.getBytes(). Under UTF-8, "é" counts as 2 bytes.
        // These setters must run before the connection is made, which is why this comes before
        // getOutputStream.
        getUrlConnection().setRequestProperty("Content-Length", String.valueOf(updateMsg.getBytes().length));
        getUrlConnection().setFixedLengthStreamingMode(updateMsg.getBytes().length);
        getUrlConnection().setDoOutput(true);
        getUrlConnection().setDoInput(true);
        getUrlConnection().setRequestMethod("POST");
        getUrlConnection().setInstanceFollowRedirects(true);
        // Only the connect timeout is set, at 7 seconds; no read timeout is set here.
        getUrlConnection().setConnectTimeout(7000);
        mUrlConnection.setRequestProperty("Content-Type", "application/json");
    }
}
