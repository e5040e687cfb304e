// Stand-in: ads are not rebuilt; this only shows BuildConfig.AD_URL in the layout's WebView.
package com.torvirex.taximan.orderui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torvirex.taximan.BuildConfig;
import com.torvirex.taximan.R;

public class AdDisplayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addisplay);
        if (BuildConfig.AD_URL.length() > 0) {
            ((WebView) findViewById(R.id.webView)).loadUrl(BuildConfig.AD_URL);
        }
    }
}
