/*
 * Checks the alarm that sign-in schedules every Application.FCMALARMPERIOD: when it fires with no
 * FCM heard, it broadcasts LostHeartbeat. Then DistributeOrder, DataUpdate and MessageSync data
 * messages must each make the app contact the stub. asked() counts the stub's requests by path
 * prefix, and each message is measured against a count taken just before it.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import stubs.DispatchStub;

/** The 5-minute FCM heartbeat alarm and the FCM data messages. */
@RunWith(RobolectricTestRunner.class)
public class FcmTest {
    DispatchStub server;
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

    long asked(String path) {
        // Counts the stub's recorded requests whose path starts with the given prefix.
        return server.requests().stream().filter(r -> r.optString("path").startsWith(path)).count();
    }

    @Test
    public void alarmCountsMissedHeartbeatsAndDataMessagesSync() throws Exception {
        Host.signIn("ivan", "ivan123", "CA1234AB");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(Application.FCMALARMPERIOD, alarm.getIntervalMs());
        alarm.operation.send();                          // no FCM heard yet and no credits: heartbeat lost
        Host.waitFor(() -> new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> "com.torvirex.taximan.intent.LostHeartbeat".equals(i.getAction())), 5000);

        // The baseline is taken just before the message, so that syncs from sign-in cannot satisfy
        // the wait.
        long syncs = asked("/sync");
        Host.fcm("MessageId", "DistributeOrder");
        Host.waitFor(() -> asked("/sync") > syncs, 20000);
        long syncs2 = asked("/sync");
        Host.fcm("MessageId", "DataUpdate", "Dataset", "plot");
        Host.waitFor(() -> asked("/sync") > syncs2, 20000);
        // The message is queued on the stub and fetched only after MessageSync, so a growing
        // unread queue shows the sync ran.
        server.addDispatcherMessage("ivan", "Здравей");
        Host.fcm("MessageId", "MessageSync");
        Host.waitFor(() -> app.getUnreadMessagesQueue().size() > 0, 20000);
    }
}
