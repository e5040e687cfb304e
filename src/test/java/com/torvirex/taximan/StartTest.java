/*
 * Launches the app with no driver signed in and checks that the dashboard it opens hands over to
 * the login screen and finishes itself.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher started for a signed-out driver ends on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void signedOutDriverLandsOnLogin() throws Exception {
        ActivityController<? extends Activity> dashboard = Host.launch();
        assertEquals(DashboardActivity.class, dashboard.get().getClass());
        // Host.next gives the activity the dashboard started next; the dashboard must also be
        // finishing, so it is not left behind the login screen.
        ActivityController<? extends Activity> login = Host.next(dashboard.get());
        assertEquals(LoginActivity.class, login.get().getClass());
        assertTrue(dashboard.get().isFinishing());
    }
}
