/*
 * Drives an order through the classic screens, where each stage of an order is its own activity,
 * against a DispatchStub server that is started before each test and stopped after it. A test
 * signs in with Host.signIn, has the stub dispatch an order and Host.fcm announce it, then clicks
 * the screens' own buttons. After each click, Host.waitFor runs the main loop until the stub's
 * copy of the order reaches the expected Status. The next screen is never created directly: next()
 * takes the Intent that the previous activity started and builds that activity. The helpers share
 * the fields server and id, so offer() has to run before awaitStatus or cancelOrderFcm.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import stubs.DispatchStub;

/** An order on the classic screens (preference extended_dashboard "classic"): the ride and the ways it ends early. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicOrderTest.ClassicApp.class)
public class ClassicOrderTest {
    /** The app as started after the settings screen stored the classic dashboard. */
    public static class ClassicApp extends Application {
        /**
         * The preference is written before super.onCreate, so the Application's own onCreate
         * already reads "classic". commit is used rather than apply so that the write is done
         * before that call.
         */
        @Override public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("extended_dashboard", "classic").commit();
            super.onCreate();
        }
    }

    /**
     * A fresh stub for each test, stopped in stopServer.
     */
    DispatchStub server;
    /**
     * The order under test; offer() sets it and every status check and CancelOrder message reads
     * it.
     */
    long id;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        // The app's scheduled work is stopped before the stub, so no late tick or retry reaches
        // this stub or the next test's.
        Host.stopApp();
        server.stop();
    }

    /**
     * Polls the stub's order for up to 20 s, running the main loop between checks; a missing
     * Status reads as 0.
     */
    private void awaitStatus(int status) { Host.waitFor(() -> server.order(id).optInt("Status") == status, 20000); }

    /** Starts the activity that the app asks for next. */
    private static Activity next(Activity from) throws Exception { return Host.start(nextIntent(from)).get(); }

    /**
     * The one-element array lets the lambda pass the found Intent out, because a lambda may only
     * capture effectively final locals; Host.nextIntent skips intents that have no component.
     */
    private static Intent nextIntent(Activity from) {
        Intent[] in = {null};
        Host.waitFor(() -> (in[0] = Host.nextIntent(from)) != null, 20000);
        return in[0];
    }

    /** The dispatcher sends an order, FCM asks for a sync, the app answers 12 and shows the offer with the minutes buttons. */
    private FragmentActivity offer(Activity from) throws Exception {
        // The last argument is the voucher flag, off for every classic ride.
        id = server.dispatchOrder("ivan", "ул. Раковски 1", 42.69, 23.32, "бул. Витоша 10", 42.68, 23.31, "0888123456", false);
        // The FCM message names no order, so the app has to ask the stub; status 12 on the stub
        // shows that it answered.
        Host.fcm("MessageId", "DistributeOrder");
        awaitStatus(12);
        FragmentActivity a = (FragmentActivity) next(from);
        assertEquals(OrderInitialActivity.class, a.getClass());
        // accept() clicks a button inside the minutes fragment, so the offer is returned only once
        // that fragment sits in btn_container.
        Host.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.btn_container) instanceof OrderMinutesToArriveFragment, 20000);
        return a;
    }

    /** 7 minutes to arrive (12 -> 3), then the in-request screen. */
    private Activity accept(FragmentActivity offer) throws Exception {
        offer.findViewById(R.id.btnConfirm7Min).performClick();
        awaitStatus(3);
        assertEquals(7, server.order(id).optInt("MinutesArrive"));
        Activity rq = next(offer);
        assertEquals(OrderInRequestActivity.class, rq.getClass());
        return rq;
    }

    /** The dispatcher's change reaches the app as FCM CancelOrder with the order and the session. */
    private void cancelOrderFcm() {
        // Passes the stub's current order and ivan's session as JSON text, so whatever
        // cancelOrder, finishOrder or handOn just changed is exactly what the app receives.
        Host.fcm("MessageId", "CancelOrder", "Order", server.order(id).toString(), "DriverSession", server.session("ivan").toString());
    }

    @Test
    public void rideRunsThroughTheActivities() throws Exception {
        Activity rq = accept(offer(Host.signIn("ivan", "ivan123", "CA1234AB").get()));
        rq.findViewById(R.id.btnArrived).performClick();
        awaitStatus(4);
        Activity at = next(rq);
        assertEquals(OrderAtAddressActivity.class, at.getClass());
        at.findViewById(R.id.btnClientInTaxi).performClick();
        awaitStatus(5);
        Activity taxi = next(at);
        assertEquals(OrderInTaxiActivity.class, taxi.getClass());
        ((TextView) taxi.findViewById(R.id.txtPrice)).setText("12.5");
        ((TextView) taxi.findViewById(R.id.txtDistance)).setText("4.2");
        // The stub must then hold the typed values, 12.5 and 4.2, compared as doubles within
        // 0.001.
        taxi.findViewById(R.id.btnEndCourse).performClick();
        awaitStatus(6);
        JSONObject o = server.order(id);
        assertEquals(12.5, o.optDouble("Price"), 0.001);
        assertEquals(4.2, o.optDouble("Distance"), 0.001);
        assertEquals(DashboardActivity.class, next(taxi).getClass());
    }

    @Test
    public void dispatcherCancelsFinishesOrHandsOn() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Activity rq = accept(offer(dash));
        // The same CancelOrder message leads to different screens, depending only on what the stub
        // did to the order: a cancel, a finish or a hand-on.
        server.cancelOrder(id);
        cancelOrderFcm();
        Activity cancelled = next(rq);
        assertEquals(OrderCancelledActivity.class, cancelled.getClass());
        // The spaces around the id keep, for example, id 4 from matching inside 14 or 40.
        assertTrue(((TextView) cancelled.findViewById(R.id.txtOrderNum)).getText().toString().contains(" " + id + " "));
        cancelled.findViewById(R.id.btnHome).performClick();
        dash = next(cancelled);
        assertEquals(DashboardActivity.class, dash.getClass());

        // Each round starts from the dashboard reached by the previous round's Home button, so the
        // rounds must run in this order.
        rq = accept(offer(dash));
        server.finishOrder(id);
        cancelOrderFcm();
        Activity done = next(rq);
        assertEquals(OrderDistributedToNextDriverActivity.class, done.getClass());
        assertEquals("Заявка № " + id + " беше приключена от диспечер.", ((TextView) done.findViewById(R.id.txtMessage)).getText().toString());
        done.findViewById(R.id.btnHome).performClick();
        dash = next(done);

        // Handed on to maria while he is on the way: the in-request screen goes back to the dashboard
        rq = accept(offer(dash));
        server.handOn(id, "maria");
        cancelOrderFcm();
        dash = next(rq);
        assertEquals(DashboardActivity.class, dash.getClass());

        // Handed to maria before ivan answers: his late accept is refused with her order model
        FragmentActivity offer = offer(dash);
        // The hand-on happens on the stub alone and no FCM follows, so the app learns of it only
        // from the reply to its accept.
        server.handOn(id, "maria");
        offer.findViewById(R.id.btnConfirm7Min).performClick();
        Activity handed = next(offer);
        assertEquals(OrderDistributedToNextDriverActivity.class, handed.getClass());
        assertEquals("Заявка № " + id + " беше разпределена към следващ шофьор.", ((TextView) handed.findViewById(R.id.txtMessage)).getText().toString());
        // Status 11 and Driver 102 are the values left by the hand-on, so the late accept did not
        // change them.
        assertEquals(11, server.order(id).optInt("Status"));
        assertEquals(102, server.order(id).optInt("Driver"));
    }

    @Test
    public void driverDeclinesOrCancelsWithAReason() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        FragmentActivity offer = offer(dash);
        // Declining the offer moves the order to status 9 and goes back to the dashboard.
        offer.findViewById(R.id.btnCancel).performClick();
        awaitStatus(9);
        dash = next(offer);
        assertEquals(DashboardActivity.class, dash.getClass());

        Activity rq = accept(offer(dash));
        rq.findViewById(R.id.btnNewMsg).performClick();
        // The reason dialog is reached through ShadowDialog, which keeps the latest dialog shown.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btnYes).performClick(); // reason 0 is free text only: empty is refused
        assertEquals(rq.getString(R.string.must_specify_text), ShadowToast.getTextOfLatestToast());
        ((TextView) dlg.findViewById(R.id.txtFree)).setText("Клиентът не вдига");
        dlg.findViewById(R.id.btnYes).performClick();
        // The message reaches the stub on a network thread, so the list is read only once it has
        // an entry.
        Host.waitFor(() -> !server.messages().isEmpty(), 20000);
        JSONObject m = server.messages().get(0);
        assertEquals("Клиентът не вдига", m.optString("text"));
        assertEquals(id, m.optLong("order_id"));
        // Shortly after accepting, the in-request screen still offers Cancel.
        assertEquals(View.VISIBLE, rq.findViewById(R.id.btnCancel).getVisibility());
        rq.findViewById(R.id.btnCancel).performClick();
        awaitStatus(9);
        dash = next(rq);
        assertEquals(DashboardActivity.class, dash.getClass());

        // A minute after accepting, the cancel window is closed
        offer = offer(dash);
        // The accept's intent is taken without starting it, then the Robolectric clock is moved 61
        // s on, so the in-request screen is created more than a minute after the accept and must
        // hide Cancel.
        offer.findViewById(R.id.btnConfirm7Min).performClick();
        Intent in = nextIntent(offer);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Activity r = Host.start(in).get();
        Host.waitFor(() -> r.findViewById(R.id.btnCancel).getVisibility() == View.GONE, 5000);
    }
}
