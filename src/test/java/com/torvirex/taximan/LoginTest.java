/*
 * Robolectric tests of the login flow. Each test signs a driver in through Host.signIn and checks
 * three things: the activity shown, the LoggedIn and vehicleId entries in the app's
 * SharedPreferences, and the session record that DispatchStub keeps. One test also reads the
 * SQLite tables that login fills. The other tests cover the refused logins and both ways to log
 * out: drawer row 7, and a session that the server closes and the next resync notices. A new
 * DispatchStub starts before every test, so no orders, sessions or settings carry over from one
 * test to the next.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.torvirex.taximan.db.data.models.Setting;
import com.torvirex.taximan.lib.db.QueryCriteria;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.DispatchStub;

/** Log in against the stand-in, and its refusals; log out from the drawer, and the sign-out the server causes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        // The app is stopped before the server, the reverse of the order in which they were set
        // up.
        Host.stopApp();
        server.stop();
    }

    private SharedPreferences prefs() {
        Context ctx = ApplicationProvider.getApplicationContext();
        // The file name is the package name plus "_prefs", opened with mode 0. The tests read
        // LoggedIn and vehicleId from this file, so its name must match the one the app writes to.
        return ctx.getSharedPreferences(ctx.getPackageName() + "_prefs", 0);
    }

    @Test
    public void driverLogsInAndLandsOnDashboard() throws Exception {
        long order = server.addQueueOrder("A", 42.69, 23.32, "B", 42.7, 23.33);
        // The order is queued and accepted before login, so the login reply brings it along. That
        // is why the free/busy toggle below is expected to be GONE.
        server.takeQueueOrder(order, "ivan");                      // an accepted order comes with the login reply
        Activity shown = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        assertEquals(DashboardActivity.class, shown.getClass());
        // the extended dashboard's driver card, drawn: the driver's name and the car; the free/busy toggle hidden while in the order
        Host.waitFor(() -> Host.drawn(shown, R.id.username) != null && Host.drawn(shown, R.id.txtVehicleId) != null
                && shown.findViewById(R.id.btnFreeBusy) != null && shown.findViewById(R.id.btnFreeBusy).getVisibility() == android.view.View.GONE, 20000);
        // Joining the driver's name and the car text with a space lets one assertion check both
        // views.
        assertEquals("Иван Петров CA1234AB", ((TextView) shown.findViewById(R.id.username)).getText() + " "
                + ((TextView) Host.drawn(shown, R.id.txtVehicleId)).getText());
        assertTrue(prefs().getBoolean("LoggedIn", false));
        // The stored vehicleId is the same 501 that the session row shows as vehicle_id in the
        // query below.
        assertEquals("501", prefs().getString("vehicleId", ""));
        assertNotNull(server.session("ivan"));
        // the tables hold the Session, its Settings and the Order as login saved them through lib/db
        Cursor c = Application.getInstance().getDatabase().rawQuery("SELECT s.user_id, s.vehicle_id, s.in_order, u.value,"
                + " o.remote_id, o.status FROM session s, setting t, setting u, orders o WHERE t.name = 'session_id'"
                + " AND s.rowid = t.value AND u.name = 'my_user_id' AND o.driver = s.user_id", null);
        assertTrue(c.moveToFirst());
        assertEquals("101 501 1 101 " + order + " 3", c.getLong(0) + " " + c.getLong(1) + " " + c.getInt(2) + " "
                + c.getString(3) + " " + c.getLong(4) + " " + c.getInt(5));
        c.close();
        // each caller owns the database handle it gets: one caller's close() leaves another's open
        android.database.sqlite.SQLiteDatabase mine = Application.getInstance().getDB().getReadableDatabase();
        Application.getInstance().getDB().getWritableDatabase().close();
        assertTrue(mine.isOpen());
    }

    @Test
    public void refusalsShowTheirToastAndStayOnLogin() throws Exception {
        // Each row holds a login, a password, a plate and a fragment that the refusal toast must
        // contain. Three accounts are turned away, and the last row uses a wrong password.
        String[][] refused = {
                {"stoyan", "stoyan123", "CA1111AA", "Спрян от ЦДП"},
                {"georgi", "georgi123", "CA2222BB", "Спрян от ЦДП"},
                {"petar", "petar123", "CA3333CC", "друг шофьор"},
                {"ivan", "wrong", "CA1234AB", "Неуспешно удостоверяване"}};
        for (String[] r : refused) {
            // Clearing the toasts on each pass keeps an earlier pass's toast from satisfying this
            // row's check.
            ShadowToast.reset();
            Activity shown = Host.signIn(r[0], r[1], r[2]).get();
            assertEquals(LoginActivity.class, shown.getClass());
            // The login is the assertion message, so a failure names the row that broke.
            assertTrue(r[0], ShadowToast.getTextOfLatestToast().contains(r[3]));
            assertFalse(prefs().getBoolean("LoggedIn", false));
            assertNull(server.session(r[0]));
        }
    }

    @Test
    public void drawerRow7LogsOut() throws Exception {
        ActivityController<? extends Activity> c = Host.signIn("ivan", "ivan123", "CA1234AB");
        Host.waitFor(() -> Application.getInstance().getSession() != null, 20000);
        // Tearing the activity down and relaunching it makes the dashboard start from the stored
        // session, not from the login path.
        c.pause().stop().destroy();                                // the driver leaves the dashboard and opens the app again
        Activity dash = Host.launch().get();
        // findOrInstantiate returns the Setting named session_id, and the dashboard is expected to
        // watch its committed observable.
        java.util.Observable ssid = ((Setting) Application.getInstance().getDatabase().findOrInstantiate(Setting.class,
                new QueryCriteria().add("name", "session_id"))).getCommittedObservable();
        // Row 7 is clicked only after the dashboard has set mSessionIdObserver and the observable
        // has exactly one observer.
        Host.waitFor(() -> ReflectionHelpers.getField(dash, "mSessionIdObserver") != null && ssid.countObservers() == 1, 20000);
        Host.drawerRow(dash, 7);
        assertEquals(LoginActivity.class, Host.awaitNext(dash, LoginActivity.class, 20000).get().getClass());
        assertFalse(prefs().getBoolean("LoggedIn", false));
        assertNull(server.session("ivan"));
        // Exactly one UserLogout request is allowed, so a logout sent twice fails this test.
        assertEquals(1, server.requests().stream().filter(r -> r.optString("MessageId").equals("UserLogout")).count());
    }

    @Test
    public void syncSettingsApplyAndAClosedSessionSignsOut() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        server.setSetting("ivan", "orderTimeoutInterval", 45);
        server.setSetting("ivan", "locWarn", 7);
        // resync fetches the new settings now instead of on the next timed sync.
        Application.getInstance().resync();
        SettingsRegistry settings = Application.getInstance().getSettings();
        // The test waits for one setting and then reads the other, relying on both arriving in the
        // same sync.
        Host.waitFor(() -> settings.getOrderTimeoutInterval() == 45, 20000);
        assertEquals(7, settings.getLocWarn());
        server.closeSession("ivan");                               // the dispatcher ends the session
        // After the server closes the session, this resync alone has to bring the app back to
        // LoginActivity.
        Application.getInstance().resync();
        Host.awaitNext(dash, LoginActivity.class, 20000);
        assertFalse(prefs().getBoolean("LoggedIn", false));
    }
}
