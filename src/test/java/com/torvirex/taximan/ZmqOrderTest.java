/*
 * Checks the ZeroMQ order-notification path. The stub server is set to notification method "2" for
 * the driver, the listener service that the app asks for is started by hand, and the test waits
 * for its first heartbeat. After that, frames the server publishes must reach the app. A NewOrder
 * frame must open OrderInitialActivity with the order's extras and make the app ask the server for
 * that order. CancelOrder and MessageSync frames must turn into a broadcast and a notification.
 * The listener is destroyed after each test, along with the app and the server.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import stubs.DispatchStub;

/** With NotificationMethod "2" new orders come over ZeroMQ through NewOrderListenerService. */
@RunWith(RobolectricTestRunner.class)
public class ZmqOrderTest {
    DispatchStub server;
    /**
     * Set by signInOverZmq; it stays null when a test fails before the service is built, hence the
     * null check in stopServer.
     */
    ServiceController<NewOrderListenerService> listener;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        Host.stopApp();
        if (listener != null) listener.destroy();
        server.stop();
    }

    private ShadowApplication app() {
        // Robolectric's shadow of the application records started services, activities and
        // broadcasts, and these tests read them as queues.
        return shadowOf((android.app.Application) ApplicationProvider.getApplicationContext());
    }

    /** Signs ivan in with ZeroMQ notifications and starts the listener service the app asked for; waits for its first heartbeat. */
    private void signInOverZmq() throws Exception {
        server.setNotificationMethod("ivan", "2");
        Host.signIn("ivan", "ivan123", "CA1234AB");
        Intent asked = null;
        // Drains every started-service intent and keeps the last one for NewOrderListenerService;
        // intents for other services started at sign-in are skipped.
        for (Intent i; (i = app().getNextStartedService()) != null; )
            if (NewOrderListenerService.class.getName().equals(i.getComponent().getClassName())) asked = i;
        listener = Robolectric.buildService(NewOrderListenerService.class, asked).create().startCommand(0, 1);
        // The heartbeat log line shows the listener's socket is up; waiting for it keeps the
        // orders below from being published before the listener is connected.
        Host.waitFor(() -> ShadowLog.getLogsForTag("NewOrderListenerService").stream()
                .anyMatch(l -> l.msg.equals("ZMQ: Heartbeat")), 20000);
    }

    @Test
    public void newOrderFrameOpensOrderInitial() throws Exception {
        signInOverZmq();
        // Creates the order with status 11 for ivan and publishes it to him as a NewOrder frame.
        long id = server.dispatchOrder("ivan", "Vitosha 1", 42.69, 23.32, "Airport", 42.69, 23.41, "0888", false);
        Intent[] shown = new Intent[1];
        Host.waitFor(() -> (shown[0] = app().getNextStartedActivity()) != null
                && shown[0].getComponent() != null
                && OrderInitialActivity.class.getName().equals(shown[0].getComponent().getClassName()), 20000);
        assertEquals("" + id, shown[0].getStringExtra("orderId"));
        assertEquals("Airport", shown[0].getStringExtra("toAddress"));
        // On the frame, the app must ask for the order with a RemoteSync request to
        // /order/<id>/status, and the server records that request.
        assertTrue(server.requests().stream().anyMatch(r -> ("/order/" + id + "/status").equals(r.optString("path"))
                && "RemoteSync".equals(r.optString("MessageId"))));
    }

    /** A CancelOrder frame is broadcast with its order id; a MessageSync frame makes the app sync and notify the driver. */
    @Test
    public void cancelAndMessageSyncFrames() throws Exception {
        signInOverZmq();
        long id = server.dispatchOrder("ivan", "Vitosha 1", 42.69, 23.32, "Airport", 42.69, 23.41, "0888", false);
        server.cancelOrder(id);
        server.addDispatcherMessage("ivan", "Chakai na vhoda");
        NotificationManager nm = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
        // Both conditions must hold in the same poll: a CancelOrder broadcast carrying this
        // order's id, and a notification with id 2.
        Host.waitFor(() -> new java.util.ArrayList<>(app().getBroadcastIntents()).stream().anyMatch(i ->
                "com.torvirex.taximan.intent.CancelOrder".equals(i.getAction()) && ("" + id).equals(i.getStringExtra("orderId")))
                && shadowOf(nm).getNotification(2) != null, 20000);
        // The title must count exactly one new message, the one just added.
        assertEquals("Имате 1 ново съобщение", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }
}
