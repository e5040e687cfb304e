/*
 * Shows the help pages in a WebView, under an action bar with an Up button and a title built from
 * the app name, its version name and the help label. After every page finishes loading, injected
 * JavaScript removes the page header, the right sidebar and the pagination block, leaving only the
 * content. onStart makes the Application object the active context.
 */
package com.torvirex.taximan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends BaseAppCompatActivity{

    @Override
    public void onStart() {
        super.onStart();
        // The Application instance is set as the active context, not this activity.
        Application.getInstance().setActiveContext(Application.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The title joins the app name and versionName with a space, followed by " / " and the
            // help string.
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name) + " " +pInfo.versionName + " / " + getResources().getString(R.string.help));

            // Called inside the try, so the custom action bar style is applied only when the
            // package info lookup succeeds.
            applyCustomActionbarStyle();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_help);

        WebView wvHelp = findViewById(R.id.wvHelp);
        wvHelp.loadUrl("help.example/appins/");
        wvHelp.getSettings().setBuiltInZoomControls(true);
        wvHelp.getSettings().setJavaScriptEnabled(true);

        WebViewClient wvClient =  new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs on every finished page, not just the first one. Each statement removes
                // the first match only; if an element is absent, that statement throws and the
                // removals after it are skipped.
                view.loadUrl( "javascript:"
                        + "document.getElementsByTagName('header')[0].remove();"
                        + "document.getElementsByClassName('right_sidebar')[0].remove();"
                        + "document.getElementsByClassName('pagenation')[0].remove();"
                );
            }
        };

        wvHelp.setWebViewClient(wvClient);
    }
}
