/*
 * Checks the location and periodic-sync path against the stub dispatch server. A GPS fix must
 * reach the app and be sent in sync requests, and values from sync replies (settings, the flag
 * warning, vehicle positions and regions) must be applied. Losing the server must show the
 * not-connected banner, and getting it back must hide it. A second test has the server demand an
 * app update, downloads the APK through the update dialog, and checks that the dashboard finishes
 * on the dialog's result. Both tests steer syncs directly through the shared Application instance.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.torvirex.taximan.transientdata.Holder;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.DispatchStub;

/** Location and the periodic sync with what its reply carries; the update the sync reply requires. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    DispatchStub server;
    /**
     * The app's singleton; the tests call it directly to set the location source, ask for vehicle
     * data and force a sync.
     */
    final Application app = Application.getInstance();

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
    public void gpsLocationSyncsAndTheReplyIsApplied() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("location_source", "2").commit();
        app.changeLocationSource(2);                                   // as Application.onCreate reads it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Intent[] svc = new Intent[1];
        // Robolectric only records the service intent the app starts, so the test waits for the
        // location service's intent and then builds the service from it.
        Host.waitFor(() -> (svc[0] = shadowOf(app).getNextStartedService()) != null
                && svc[0].getComponent().getClassName().equals(ForegroundServiceLM.class.getName()), 20000);
        Robolectric.buildService(ForegroundServiceLM.class, svc[0]).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.695);
        fix.setLongitude(23.321);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated again on every poll until the app reports a location, which covers
        // a service that registers its listener after the first fix.
        Host.waitFor(() -> { shadowOf(lm).simulateLocation(fix); return app.getLocation() != null; }, 20000);
        assertEquals(42.695, app.getLocation().getLatitude(), 1e-9);

        // A null username sets the key for every driver; 33 must then come back from
        // app.getSettings() once a sync reply carries it.
        server.setSetting(null, "orderTimeoutInterval", 33);
        server.setSetting(null, "locWarn", 0);
        // Flag 3 is the value that the awaited "***" toast reflects, one star per unit.
        server.setFlag("ivan", 3);
        app.requestingVehicleData(true);                               // as the map screens ask
        // the app's own 15-s tick syncs: the warning comes once locWarn flagged syncs are reached
        Host.waitFor(() -> "***".equals(ShadowToast.getTextOfLatestToast()), 40000);
        assertEquals(42.695, server.session("ivan").getDouble("Latitude"), 1e-9);
        assertEquals(33, app.getSettings().getOrderTimeoutInterval());
        assertEquals(501L, app.getVehicleLocationData()[0].vehicleId);
        Host.waitFor(() -> Holder.Companion.getRegions().getValue() != null, 5000);
        assertEquals(3, Holder.Companion.getRegions().getValue().getJSONArray("data").length());

        View banner = dash.findViewById(R.id.containerMsgNotConnected);
        server.stop();                                                 // heartbeats lost: the banner shows
        int[] n = {0};
        // Forces a resync on every 25th poll (n = 0, 25, 50, …), so the lost heartbeats are
        // noticed without waiting for the app's own tick.
        Host.waitFor(() -> { if (n[0]++ % 25 == 0) app.resync(); return banner.getVisibility() == View.VISIBLE; }, 30000);
        // A new stub replaces the stopped one in the same field, so @After stops whichever server
        // is current.
        server = DispatchStub.start();                                 // and hides when they return
        app.resync();
        Host.waitFor(() -> banner.getVisibility() == View.GONE, 20000);
    }

    @Test
    public void requiredUpdateIsDownloadedAndTheDashboardCloses() throws Exception {
        byte[] apk = "not really an APK".getBytes();
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        // From now on, sync replies to an app below version code 669 carry UpdateRequired and the
        // APK's URL; resync() fetches such a reply at once instead of waiting for the tick.
        server.requireUpdate(669, apk);
        app.resync();
        Intent[] dlg = new Intent[1];
        // Host.nextIntent yields the intent the dashboard started, which must be for
        // AppUpdateDialog; the test then starts that dialog by hand.
        Host.waitFor(() -> (dlg[0] = Host.nextIntent(dash)) != null, 20000);
        Activity dialog = Host.start(dlg[0]).get();
        assertEquals(AppUpdateDialog.class, dialog.getClass());
        dialog.findViewById(R.id.btnInstall).performClick();
        Host.waitFor(dialog::isFinishing, 20000);
        // The downloaded file must match the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "taximan.apk").toPath()));
        // The dialog's result is delivered to the dashboard by hand through its shadow; receiving
        // it must make the dashboard finish.
        shadowOf(dash).receiveResult(dlg[0], shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(dash.isFinishing());
    }
}
