package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.messaging.RemoteMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.DispatchStub;

/** J6-J13 on the classic screens (preference extended_dashboard "classic"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicOrderTest.ClassicApp.class)
public class ClassicOrderTest {
    /** The app started after the settings screen stored the classic dashboard. */
    public static class ClassicApp extends Application {
        @Override public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("extended_dashboard", "classic").commit();
            super.onCreate();
        }
    }

    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the host installs it at start
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, PlayerService.class),
                Robolectric.setupService(PlayerService.class).onBind(new android.content.Intent()));
    }

    @After
    public void stopServer() { server.stop(); }

    static int status(DispatchStub s, long id) { return s.order(id).optInt("Status"); }

    @Test
    public void rideRunsThroughTheActivities() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        assertEquals(DashboardActivity.class, dash.getClass());
        long id = server.dispatchOrder("ivan", "ул. Раковски 1", 42.69, 23.32, "бул. Витоша 10", 42.68, 23.31, "0888123456", false);
        Bundle data = new Bundle();
        data.putString("MessageId", "DistributeOrder");
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Activity[] a = {null};
        Host.waitFor(() -> status(server, id) == 12, 20000);
        System.out.println("XX status 12");
        android.content.Intent[] in = {null};
        Host.waitFor(() -> (in[0] = Host.nextIntent(dash)) != null, 20000);
        System.out.println("XX intent " + in[0]);
        FragmentActivity offer = (FragmentActivity) Host.start(in[0]).get();
        Host.waitFor(() -> offer.getSupportFragmentManager().findFragmentById(R.id.btn_container) instanceof OrderMinutesToArriveFragment, 10000);
        System.out.println("XX minutes fragment");
        offer.findViewById(R.id.btnConfirm7Min).performClick();
        Host.waitFor(() -> status(server, id) == 3, 20000);
        System.out.println("XX " + server.order(id));
        Host.waitFor(() -> (in[0] = Host.nextIntent(offer)) != null, 20000);
        System.out.println("XX intent " + in[0]);
        Activity rq = Host.start(in[0]).get();
        rq.findViewById(R.id.btnArrived).performClick();
        Host.waitFor(() -> status(server, id) == 4, 20000);
        Host.waitFor(() -> (in[0] = Host.nextIntent(rq)) != null, 20000);
        System.out.println("XX intent " + in[0]);
        Activity at = Host.start(in[0]).get();
        at.findViewById(R.id.btnClientInTaxi).performClick();
        Host.waitFor(() -> status(server, id) == 5, 20000);
        Host.waitFor(() -> (in[0] = Host.nextIntent(at)) != null, 20000);
        System.out.println("XX intent " + in[0]);
        Activity taxi = Host.start(in[0]).get();
        ((android.widget.EditText) taxi.findViewById(R.id.txtPrice)).setText("12.5");
        ((android.widget.EditText) taxi.findViewById(R.id.txtDistance)).setText("4.2");
        taxi.findViewById(R.id.btnEndCourse).performClick();
        Host.waitFor(() -> status(server, id) == 6, 20000);
        System.out.println("XX " + server.order(id));
        Host.waitFor(() -> (in[0] = Host.nextIntent(taxi)) != null, 20000);
        System.out.println("XX intent " + in[0]);
    }
}
