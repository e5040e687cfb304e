/*
 * Drives the signed-in dashboard's drawer to the settings and help screens, and checks that a
 * crash report saved in the app's files is uploaded on the next launch. Each test signs in against
 * a fresh stub dispatch server started before it. After each test the app is stopped first, then
 * the server.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatDelegate;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.DispatchStub;

/** Settings from drawer row 4; help from drawer row 5; a crash report sent at dashboard start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpReportTest {
    /**
     * Started anew for each test and stopped after it; its read-outs, such as errorReports(), are
     * what the assertions check.
     */
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        Host.stopApp();
        server.stop();
    }

    @Test
    public void drawerRow4SettingsChangeDayNight() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Host.drawerRow(dash, 4);
        Activity settings = Host.awaitNext(dash, SettingsActivity.class, 5000).get();
        // The settings screen's preferences live in a PreferenceFragment placed in the activity's
        // content view, so it is looked up by android.R.id.content.
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) f.findPreference("daynight_mode")).setValue("night");
        // Setting the list value to "night" must switch the app-wide default night mode at once,
        // with no restart of the activity.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void drawerRow5ShowsHelpPage() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Host.drawerRow(dash, 5);
        HelpActivity help = (HelpActivity) Host.awaitNext(dash, HelpActivity.class, 5000).get();
        assertEquals("Taxi Manager 2.668 client / Помощ", help.getSupportActionBar().getTitle().toString());   // the manifest's versionName
        // Robolectric's WebView shadow records the last URL loaded, so the help page address is
        // checked without any network access.
        assertEquals("help.example/appins/", shadowOf((WebView) help.findViewById(R.id.wvHelp)).getLastLoadedUrl());
    }

    @Test
    public void crashReportIsSentAtDashboardStartAndDeleted() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        // The report is written into the signed-in app's files directory before relaunch; its
        // ClassName "X" is the marker looked for on the server side.
        File f = new File(dash.getFilesDir(), "error_report.json");
        Files.writeString(f.toPath(), "{\"MessageId\":\"ErrorReport\",\"ExceptionStacktrace\":[{\"ClassName\":\"X\"}]}");
        Host.launch();
        // The file's removal is the signal that the upload finished; after that exactly one report
        // must have reached the server, with the sent body under its "report" key.
        Host.waitFor(() -> !f.exists(), 20000);
        assertEquals(1, server.errorReports().size());
        assertEquals("X", server.errorReports().get(0).optJSONObject("report").optJSONArray("ExceptionStacktrace")
                .optJSONObject(0).optString("ClassName"));
    }
}
