/*
 * Opens HTTPS connections to one fixed host and prepares them for JSON calls, with the request
 * path taken from the first argument. openUrlConnection can attach a TLS context that is built
 * once from a bundled BKS trust store and shared by all instances through static fields under a
 * class-wide lock. It then sets Basic authorization from saved preferences, plus user-agent, app
 * version, UI mode and orientation headers. The result is stored in the inherited mUrlConnection
 * field, which both getters return, so they reflect the most recent openUrlConnection call.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class WSHTTPSUrlConnection extends SrvUrlConnection {

    public WSHTTPSUrlConnection(Context ctx) {
        super(ctx);
    }

    private static TrustManagerFactory tmf;
    /**
     * Shared TLS context, null until the first openUrlConnection call that finds a non-empty
     * certificate resource name; after that every instance reuses it for the life of the process.
     */
    private static SSLContext sslContext;

    /**
     * Builds an "SSL" context with null key and trust managers, which makes the provider use its
     * defaults, and installs its socket factory as the default for HttpsURLConnection objects
     * created later in this process. Connections given their own factory are not affected. Any
     * exception is printed and swallowed, and the previous default stays in place.
     */
    public static void trustAllCertificates() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openUrlConnection(String... params) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        CharSequence remoteHost = "api.dispatch.example";
        CharSequence relUrl = "";
        CharSequence httpsPort = "";
        String httpsProtocol = "https://";
        // The parts are joined without separators, so params[0] must carry the leading slash:
        // "/orders" is appended straight after the host, while "orders" would run into the host
        // name. Calling with no arguments throws ArrayIndexOutOfBoundsException.
        String urlStr = httpsProtocol + remoteHost + httpsPort + relUrl + params[0];
        URL url = new URL(urlStr);
        // Private preferences file named after the package with a "_prefs" suffix; each missing
        // key reads as an empty string, never null.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_prefs", 0);
        CharSequence username = prefs.getString("username", "");
        CharSequence password = prefs.getString("password", "");
        String vehicleId = prefs.getString("vehicleId", "");
        String carNumber = prefs.getString("carNumber", "");
        if (vehicleId.equals("")) {
            System.out.println("TODO: Using carNumber for authentication. this is a bug!");
        }

        CharSequence certName = ctx.getResources().getText(R.string.ssl_trust_certificate);
        // An empty string resource skips the custom context, and the connection keeps whatever
        // default socket factory is installed.
        boolean initCert = (certName.length() > 0);
        if (initCert) {
            // The null check sits inside the class lock, so threads racing on the first call build
            // the context only once.
            synchronized (WSHTTPSUrlConnection.class) {
                if (sslContext == null) {
                    // Load the bundled BKS trust store from a raw resource
                    char[] passphrase="ssltestcert".toCharArray();
                    KeyStore ksTrust = KeyStore.getInstance("BKS");
                    InputStream caInput = ctx.getResources().openRawResource(ctx.getResources().getIdentifier((String) certName, "raw", ctx.getPackageName()));
                    // The finally closes the stream even when loading fails; the exception then
                    // propagates with sslContext still null, so the next call tries again.
                    try {
                        ksTrust.load(caInput, passphrase);
                    } finally {
                        caInput.close();
                    }

                    TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    trustFactory.init(ksTrust);
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, trustFactory.getTrustManagers(), new SecureRandom());
                    tmf = trustFactory;
                    sslContext = context;
                }
            }
        }
        mUrlConnection = (HttpsURLConnection)url.openConnection();
        mUrlConnection.setUseCaches(false);
        ((HttpsURLConnection)mUrlConnection).setHostnameVerifier(new NullHostNameVerifier());
        if (initCert) ((HttpsURLConnection)mUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());

        // For username ann, vehicleId 12, carNumber AB1 and password pw this is "ann@12@AB1:pw";
        // with empty preferences it is "@@:".
        String authString = username + "@" + vehicleId + "@" + carNumber + ":" + password;

        // NO_WRAP keeps the Base64 text on one line, because a line break would corrupt the header
        // value.
        byte[] authEncBytes = Base64.encode(authString.getBytes(), Base64.NO_WRAP);
        String authStringEnc = new String(authEncBytes);

        mUrlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
        mUrlConnection.setRequestProperty("Accept", "application/json");
        mUrlConnection.setRequestProperty("Content-Type","application/json");
        String ua = "Unkown UA";
        try {
            ua = System.getProperty("http.agent", "Unkown UA");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        int appVersionCode = -1;
        String packageName = "com.torvirex.taximan.";
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
            packageName = pInfo.packageName;
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        // With ua "X", user ann, vehicle 12 and version 42 this gives "X(com.torvirex.taximan);
        // ann; 12; 42", with no space before the parenthesis.
        String ua1 = ua + "(" + packageName + "); " + username + "; " + vehicleId + "; " + appVersionCode;
        mUrlConnection.setRequestProperty("User-Agent", ua1);
        mUrlConnection.setRequestProperty("X-App-VC", String.valueOf(appVersionCode));
        Configuration configuration = getContext().getResources().getConfiguration();
        int uiMode = configuration.uiMode;
        int orientation = configuration.orientation;

        // Apply a night/day mode forced by the app to the reported UI mode
        int dayNightMode = AppCompatDelegate.getDefaultNightMode();

        // MODE_NIGHT_YES sets the night bit in the reported mode, MODE_NIGHT_NO clears it, and any
        // other setting, such as following the system, leaves the configuration value unchanged.
        if (dayNightMode == AppCompatDelegate.MODE_NIGHT_YES)
            uiMode = uiMode | Configuration.UI_MODE_NIGHT_YES;
        else if (dayNightMode == AppCompatDelegate.MODE_NIGHT_NO)
            uiMode = uiMode & ~Configuration.UI_MODE_NIGHT_YES;

        mUrlConnection.setRequestProperty("X-App-UIMode", String.valueOf(uiMode));
        mUrlConnection.setRequestProperty("X-App-Orientation", String.valueOf(orientation));


        int uiModeInt = uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (uiModeInt) {
            default:
                return;
        }
    }

    public HttpsURLConnection getHTTPSUrlConnection() {
        return (HttpsURLConnection)mUrlConnection;
    }

    @Override
    public HttpURLConnection getUrlConnection() {
        return mUrlConnection;
    }

    public class NullHostNameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.i("RestUtilImpl", "Verifying host name for " + hostname);
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }

}
