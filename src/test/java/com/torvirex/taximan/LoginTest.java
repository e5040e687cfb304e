package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.test.core.app.ApplicationProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.DispatchStub;

/** J2: log in against the stand-in, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences prefs() {
        Context ctx = ApplicationProvider.getApplicationContext();
        return ctx.getSharedPreferences(ctx.getPackageName() + "_prefs", 0);
    }

    @Test
    public void driverLogsInAndLandsOnDashboard() throws Exception {
        Activity shown = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        assertEquals(DashboardActivity.class, shown.getClass());
        assertTrue(prefs().getBoolean("LoggedIn", false));
        assertEquals("501", prefs().getString("vehicleId", ""));
        assertNotNull(server.session("ivan"));
    }

    @Test
    public void refusalsShowTheirToastAndStayOnLogin() throws Exception {
        String[][] refused = {
                {"stoyan", "stoyan123", "CA1111AA", "Спрян от ЦДП"},
                {"georgi", "georgi123", "CA2222BB", "Спрян от ЦДП"},
                {"petar", "petar123", "CA3333CC", "друг шофьор"},
                {"ivan", "wrong", "CA1234AB", "Неуспешно удостоверяване"}};
        for (String[] r : refused) {
            ShadowToast.reset();
            Activity shown = Host.signIn(r[0], r[1], r[2]).get();
            assertEquals(LoginActivity.class, shown.getClass());
            assertTrue(r[0], ShadowToast.getTextOfLatestToast().contains(r[3]));
            assertFalse(prefs().getBoolean("LoggedIn", false));
            assertNull(server.session(r[0]));
        }
    }
}
