/*
 * Opens an HTTPS connection to the web service and prepares it for JSON requests. The address
 * comes from string resources plus the caller's path, and the credentials from the app's private
 * shared preferences. The TLS trust store comes from a raw keystore resource, loaded once and kept
 * in a static SSLContext shared by all instances. Each call replaces the inherited connection
 * field and sets Basic authorization, JSON Accept and Content-Type headers, and a User-Agent
 * naming the user, vehicle and app version.
 */
package com.torvirex.taximan.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;

import com.torvirex.taximanlib.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class WSHTTPSUrlConnection extends SrvUrlConnection{
	private static volatile SSLContext sslContext;
	private static TrustManagerFactory tmf;

	public WSHTTPSUrlConnection(Context ctx) {
		super(ctx);
	}

	@Override
	protected void openUrlConnection(String... connParams)
		throws IOException, CertificateException
	, NoSuchAlgorithmException, KeyStoreException, KeyManagementException
	{
		CharSequence remoteHost = ctx.getResources().getText(R.string.remote_host);
		CharSequence relUrl =  ctx.getResources().getText(R.string.relurl);
		CharSequence httpPort =  ctx.getResources().getText(R.string.http_port);
		CharSequence httpProtocol =  ctx.getResources().getText(R.string.http_protocol);
		String urlStr = httpProtocol+"://"+remoteHost+":"+httpPort+relUrl+connParams[0];
		URL url = new URL(urlStr);
		SharedPreferences prefs = ctx.getSharedPreferences(
			ctx.getPackageName() + "_prefs", Context.MODE_PRIVATE);
		// Missing keys read as empty strings, which then appear empty in the authorization and
		// User-Agent values.
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		String vehicleId = prefs.getString("vehicleId", "");
		String carNumber = prefs.getString("carNumber", "");

		if(vehicleId.equals("")){
			System.out.println("TODO: Using carNumber for authentication. this is a bug!");
		}

		// Built only on first use; the check is not synchronized, so threads arriving together may
		// each build a context, and the last one written is kept.
		if (sslContext == null) {
			char[] passphrase = "ssltestcert".toCharArray();
			KeyStore ksTrust = KeyStore.getInstance("BKS"); 
			String certName = (String)ctx.getResources().getText( R.string.ssl_trust_certificate);
			// The keystore is found as a raw resource of this package under the name held in a
			// string resource.
			java.io.InputStream caInput = ctx.getResources().openRawResource(
		            ctx.getResources().getIdentifier(certName, "raw", ctx.getPackageName())
		        );
			try {
				ksTrust.load(caInput, passphrase);
			} finally {
				caInput.close();
			}

			TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	        trustFactory.init(ksTrust);            
			SSLContext newContext = SSLContext.getInstance("TLS");
	        newContext.init(null, trustFactory.getTrustManagers(), new SecureRandom());
			tmf = trustFactory;
			sslContext = newContext;
		} 
		// The cast throws ClassCastException if the protocol resource is not https.
		mUrlConnection = (HttpsURLConnection) url.openConnection();
        
		((HttpsURLConnection)mUrlConnection).setUseCaches(false);
        // Create the HostnameVerifier
        HostnameVerifier hv = new NullHostNameVerifier();
        ((HttpsURLConnection)mUrlConnection).setHostnameVerifier(hv);
        // Installs the socket factory so that all SSL related communication go through our custom TrustManager.
        ((HttpsURLConnection)mUrlConnection).setSSLSocketFactory( sslContext.getSocketFactory());
      
        
        // Set a header.
        String authString = username+"@"+vehicleId+"@"+carNumber+":"+password;
        // NO_WRAP keeps the encoded value on one line so it fits in a header; for example, user u,
        // vehicle 7, an empty car number and password p give the text u@7@:p before encoding.
        byte[] authEncBytes = Base64.encode(authString.getBytes(), Base64.NO_WRAP);
        String authStringEnc = new String(authEncBytes);

        mUrlConnection.setRequestProperty("Authorization", "Basic "+authStringEnc );
        mUrlConnection.setRequestProperty("Accept", "application/json");
        mUrlConnection.setRequestProperty("Content-Type", "application/json");
        String ua = System.getProperty("http.agent", "Unkown UA");
        int appVersionCode = -1;
        try {
        	PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        	// If the package lookup fails, the version stays -1 in the User-Agent.
        	appVersionCode = pInfo.versionCode;
        } catch (Throwable e) {
			e.printStackTrace();
		}

        ua += "; "+username+"; "+vehicleId+"; "+appVersionCode;
        mUrlConnection.setRequestProperty("User-Agent", ua );
	}
	
	public HttpsURLConnection getHTTPSUrlConnection(){
		return (HttpsURLConnection) mUrlConnection;
	}

	public HttpURLConnection getUrlConnection(){
		return mUrlConnection;
	}

	public class NullHostNameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			Log.i("RestUtilImpl", "Verifying host name for " + hostname);
			// Logs the host, then returns whatever the default HTTPS hostname verifier decides for
			// it.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
    }

}
