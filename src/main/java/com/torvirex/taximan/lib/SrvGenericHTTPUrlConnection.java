/*
 * Opens a plain connection to connParams[0] taken as a full URL, with no headers or TLS setup; a
 * non-HTTP scheme fails the cast with ClassCastException.
 */
package com.torvirex.taximan.lib;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SrvGenericHTTPUrlConnection extends SrvUrlConnection{

	public SrvGenericHTTPUrlConnection(Context ctx) {
		super(ctx);
	}

	@Override
	protected void openUrlConnection(String... connParams) throws IOException {
		URL url = new URL(connParams[0]);
		mUrlConnection = (HttpURLConnection) url.openConnection();
	}

}
