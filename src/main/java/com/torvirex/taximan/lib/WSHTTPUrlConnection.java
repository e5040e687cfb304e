/*
 * Opens an HTTP connection to a server whose protocol, host, port and base path come from string
 * resources, with the first connection parameter appended as the path suffix. Credentials kept in
 * the app's private preferences are packed into a Basic Authorization header. The request is
 * marked as JSON in both directions and given a User-Agent that carries the username and vehicle
 * id. The finished connection is stored in the inherited mUrlConnection field.
 */
package com.torvirex.taximan.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torvirex.taximanlib.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WSHTTPUrlConnection extends SrvUrlConnection {

	public WSHTTPUrlConnection(Context ctx) {
		super(ctx);
	}

	@Override
	protected void openUrlConnection(String... connParams) throws IOException {
		CharSequence remoteHost = ctx.getResources().getText(R.string.remote_host);
		CharSequence relUrl = ctx.getResources().getText(R.string.relurl);
		CharSequence httpPort = ctx.getResources().getText(R.string.http_port);
		CharSequence httpProtocol = ctx.getResources().getText(R.string.http_protocol);
		String urlStr = httpProtocol+"://"+remoteHost+":"+httpPort+relUrl+connParams[0];
		URL url = new URL(urlStr);
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName()+"_prefs", 0);
        CharSequence username = prefs.getString("username", "");
        CharSequence password = prefs.getString("password", "");
        String vehicleId = prefs.getString("vehicleId", "");
        String carNumber = prefs.getString("carNumber", "");

        if ( "".equals(vehicleId) ) {
            System.out.println("TODO: Using carNumber for authentication. this is a bug!");
        }
        // Missing preferences default to empty strings, so with nothing stored the credential is
        // "@@:"; the user part carries username, vehicle id and car number joined by @.
        String authString = username + "@" + vehicleId + "@" + carNumber + ":" + password;

        // NO_WRAP keeps the Base64 output on one line, since a header value must not contain line
        // breaks; getBytes uses the platform default charset.
        byte[] authEncBytes = Base64.encode(authString.getBytes(), Base64.NO_WRAP);
        String authStringEnc = new String(authEncBytes);

        mUrlConnection = (HttpURLConnection) url.openConnection();
        mUrlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
        mUrlConnection.setRequestProperty("Accept", "application/json");
        mUrlConnection.setRequestProperty("Content-Type", "application/json");
        String ua = System.getProperty("http.agent", "Unkown UA");
        ua += "; " + username + "; " + vehicleId;
        mUrlConnection.setRequestProperty("User-Agent", ua);
		}
}
