/*
 * Checks free and busy switching on both dashboards: the extended dashboard's toggle and a swipe
 * of the classic dashboard's pager. Each change is confirmed on both sides, in the stub's session
 * LoginStatus and in the app's login_status, where 1 is free and 2 is busy. The UserOnlineStatusV2
 * request must carry the location that locate() set. With a stopped server, the toggle must fall
 * back to free, and during an order a swipe must send nothing.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.DispatchStub;

/** Free / busy from the extended dashboard's toggle and the classic dashboard's pager. */
@RunWith(RobolectricTestRunner.class)
public class FreeBusyTest {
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

    static int loginStatus() {
        return Application.getInstance().getSession().getInteger("login_status");
    }

    /** Puts the device at 42.7, 23.32, as a fix would. */
    static void locate() {
        Location l = new Location("gps");
        l.setLatitude(42.7);
        l.setLongitude(23.32);
        l.setTime(System.currentTimeMillis());
        l.setExtras(new android.os.Bundle());
        Application.getInstance().setLocation(l);
    }

    /** The latitude that the last free/busy request carried. */
    String sentLatitude() throws Exception {
        // reduce((a, b) -> b) keeps the last matching request; get() throws if none was sent.
        return server.requests().stream().filter(r -> r.optString("MessageId").equals("UserOnlineStatusV2"))
                .reduce((a, b) -> b).get().getJSONObject("body").optString("Latitude");
    }

    @Test
    public void toggleSwitchesBetweenFreeAndBusy() throws Exception {
        locate();
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        ToggleButton[] btn = new ToggleButton[1];
        // Host.drawn gives null until the toggle is laid out with a height, so the loop waits
        // until it is visible and enabled.
        Host.waitFor(() -> (btn[0] = Host.drawn(dash, R.id.btnFreeBusy)) != null && btn[0].isEnabled(), 20000);
        assertTrue(btn[0].isChecked());
        assertEquals("Свободен", btn[0].getText().toString());   // the toggle names the driver's state
        // Each click is preceded by setPressed(true), as a finger's touch would be.
        btn[0].setPressed(true);
        btn[0].performClick();
        Host.waitFor(() -> server.session("ivan").optInt("LoginStatus") == 2 && loginStatus() == 2, 20000);
        assertEquals("42.7", sentLatitude());           // the request carries the device's location
        assertTrue(!btn[0].isChecked());
        assertEquals("Зает", btn[0].getText().toString());
        btn[0].setPressed(true);
        btn[0].performClick();
        Host.waitFor(() -> server.session("ivan").optInt("LoginStatus") == 1 && loginStatus() == 1, 20000);
        server.stop();                                  // unreachable: the toggle goes back to "free"
        btn[0].setPressed(true);
        btn[0].performClick();
        // The toggle flips at once on the click, then returns to checked once the request fails,
        // and login_status stays 1.
        assertFalse(btn[0].isChecked());
        Host.waitFor(() -> btn[0].isChecked(), 30000);
        assertEquals(1, loginStatus());
    }

    @Test
    public void classicPagerSwipeGoesBusyAndIsRefusedInOrder() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("extended_dashboard", "classic").commit();
        // Sets the same flag that Application.onCreate would have read from the preference written
        // above.
        Application.getInstance().getSettings().setExtendedDashboardFeatures(false);   // as Application.onCreate reads it
        locate();
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        ViewPager pager = dash.findViewById(R.id.pager);
        Application.getInstance().getSession().set("in_order", (Integer) null);   // a session with no in_order value yet
        pager.setCurrentItem(1, true);
        Host.waitFor(() -> server.session("ivan").optInt("LoginStatus") == 2 && loginStatus() == 2, 20000);
        assertEquals("42.7", sentLatitude());
        // ivan takes a queue order on the stub, and resync makes the app learn in_order 1.
        server.takeQueueOrder(server.addQueueOrder("A", 42.69, 23.32, "B", 42.7, 23.33), "ivan");
        Application.getInstance().resync();
        Host.waitFor(() -> Application.getInstance().getSession().getInteger("in_order") == 1, 20000);
        // The count before the swipe back: during an order, the swipe to page 0 is refused, so the
        // pager stays on 1 and no new request is sent.
        long asked = server.requests().stream().filter(r -> r.optString("MessageId").equals("UserOnlineStatusV2")).count();
        pager.setCurrentItem(0, true);
        // Idles the main loop once, so the swipe is handled before the checks.
        Host.waitFor(() -> true, 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(asked, server.requests().stream().filter(r -> r.optString("MessageId").equals("UserOnlineStatusV2")).count());
    }
}
