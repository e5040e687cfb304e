/*
 * Robolectric tests of driver messaging: dispatcher messages arrive at login and raise
 * notification 2, and the driver replies from the list screen and marks messages read. Edits and
 * deletions on the server reach the app through a MessageSync push, and the panic button and the
 * video-chat request are covered too. openListAndNewMessage reaches the list through drawer row 3
 * and opens the new-message dialog. signInWithFix hands the app a location before login, because
 * the panic and video-chat tests depend on coordinates or regions. rows, notifications and unread
 * are read-only probes that the tests poll through Host.waitFor. Each test gets a new DispatchStub
 * and stops the app before the server.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.messaging.RemoteMessage;
import com.torvirex.taximan.transientdata.Holder;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.DispatchStub;

/** Messages, the panic button, a video-chat request. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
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

    /**
     * Each adapter row is inflated with no recycled view, and its body text is appended with a '|'
     * after it. Two rows therefore give "second|first|" in adapter order, which lets one equality
     * check both the content and the order.
     */
    static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvBody)).getText()).append('|');
        return s.toString();
    }

    static NotificationManager notifications() {
        return (NotificationManager) Application.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    static int unread() {
        // Unread messages are counted as the size of the app's unread queue, which the tests poll
        // down to 0.
        return Application.getInstance().getUnreadMessagesQueue().size();
    }

    /** Drawer row 3, and there the action bar's new-message button: the list, with the dialog shown. */
    static ListView openListAndNewMessage(Activity dash) throws Exception {
        Host.drawerRow(dash, 3);
        Activity list = Host.next(dash).get();
        list.findViewById(R.id.btn_new_message).performClick();
        // The dialog can appear after the click returns, so the test waits until it exists and has
        // its free-text field.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtFree) != null, 5000);
        return list.findViewById(R.id.lstMessages);
    }

    /** Signs ivan in with a location fix (played by the host: no fused provider here) in the centre region. */
    static Activity signInWithFix() throws Exception {
        Location l = new Location("gps");
        l.setLatitude(42.70);
        l.setLongitude(23.32);
        l.setTime(System.currentTimeMillis());
        // The fix is set before signIn, so it is already present when the dashboard starts.
        l.setExtras(new Bundle());
        Application.getInstance().setLocation(l);
        return Host.signIn("ivan", "ivan123", "CA1234AB").get();
    }

    @Test
    public void messagesSyncListWriteAndRead() throws Exception {
        server.addDispatcherMessage("ivan", "Здравей");
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        // Id 2 is the notification that carries the new-message count; both notification tests
        // read that id.
        Host.waitFor(() -> shadowOf(notifications()).getNotification(2) != null, 20000);
        assertEquals("Имате 1 ново съобщение", shadowOf(shadowOf(notifications()).getNotification(2)).getContentTitle());
        ListView lv = openListAndNewMessage(dash);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Здравей|", rows(lv));
        ((EditText) d.findViewById(R.id.txtFree)).setText("Идвам");
        d.findViewById(R.id.btnYes).performClick();
        // The reply shows up in the list only after it is saved, which takes the count from 1 to
        // 2.
        Host.waitFor(() -> lv.getAdapter().getCount() == 2, 20000);
        assertEquals("Идвам|Здравей|", rows(lv));
        // The test waits until both rows have been laid out with a real height, not just until
        // they are in the adapter.
        Host.waitFor(() -> lv.getChildCount() == 2 && lv.getChildAt(1).getHeight() > 0, 5000);   // both rows drawn
        // Index 0 is the dispatcher's message, added first; index 1 is the reply just sent.
        assertEquals("Идвам", server.messages().get(1).optString("text"));
        ((com.google.android.material.tabs.TabLayout) dash.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.waitFor(() -> Host.drawn(dash, R.id.btnRead) != null, 5000);
        dash.findViewById(R.id.btnRead).performClick();
        Host.waitFor(() -> unread() == 0, 20000);
        // After btnRead is clicked, the dispatcher's message is expected on the server with status
        // 3.
        assertEquals(3, server.messages().get(0).optInt("status"));
    }

    @Test
    @Config(application = ClassicOrderTest.ClassicApp.class)
    public void mailIconDialogMarksTheUnreadRead() throws Exception {
        server.addDispatcherMessage("ivan", "Първо");
        // This message has no recipient, yet the test expects the driver to receive it, which
        // makes the count 2.
        server.addDispatcherMessage(null, "Второ");
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Host.waitFor(() -> shadowOf(notifications()).getNotification(2) != null, 20000);
        assertEquals("Имате 2 нови съобщения", shadowOf(shadowOf(notifications()).getNotification(2)).getContentTitle());
        Host.waitFor(() -> "2".contentEquals(((TextView) dash.findViewById(R.id.txtNumMessages)).getText()), 5000);
        ((android.view.View) dash.findViewById(R.id.messagesIcon).getParent()).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnMsgRead) != null, 5000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        d.findViewById(R.id.btnMsgRead).performClick();
        // Both conditions must hold: every message is read and the dialog has closed itself.
        Host.waitFor(() -> unread() == 0 && !d.isShowing(), 20000);
        for (JSONObject m : server.messages()) assertEquals(3, m.optInt("status"));
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void syncLogEditAndDeleteAndTheEmptyTextRefused() throws Exception {
        long a = server.addDispatcherMessage("ivan", "Старо"), b = server.addDispatcherMessage("ivan", "Грешка");
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Host.waitFor(() -> unread() == 2, 20000);
        server.changeMessage(a, "Ново");
        // Setting b's text to null acts as a deletion, since unread drops from 2 to 1 after the
        // sync and the message left carries a's new text.
        server.changeMessage(b, null);
        Bundle data = new Bundle();
        data.putString("MessageId", "MessageSync");
        // A data message with MessageId MessageSync is handed straight to the service's
        // onMessageReceived, the entry point a real push would use.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Host.waitFor(() -> unread() == 1, 20000);
        assertEquals("Ново", ((com.torvirex.taximan.syncv2.MsgSyncEvent) Application.getInstance().getUnreadMessagesQueue().get(0)).getRow().text);
        JSONObject last = null;
        // Only the last MessageSync request counts. Its body's MyVersion must be 2, the version
        // the app held after the first sync.
        for (JSONObject r : server.requests()) if ("MessageSync".equals(r.optString("MessageId"))) last = r;
        assertEquals(2, ((JSONObject) last.opt("body")).optInt("MyVersion"));
        openListAndNewMessage(dash);
        // Yes is clicked with the free-text field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(dash.getString(R.string.must_specify_text), ShadowToast.getTextOfLatestToast());
        // The server keeps its single message, which shows that the empty reply was never sent.
        assertEquals(1, server.messages().size());
    }

    @Test
    public void panicButtonSendsTheUrgentMessage() throws Exception {
        Activity dash = signInWithFix();
        // right_drawer opens the panic confirmation, and btnContinue sends the message.
        dash.findViewById(R.id.right_drawer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        Host.waitFor(() -> server.messages().size() == 1, 20000);
        JSONObject m = server.messages().get(0);
        assertTrue(m.optBoolean("panic"));
        // The coordinates must match the fix from signInWithFix to within 1e-9.
        assertEquals(42.70, m.optDouble("lat"), 1e-9);
        assertEquals(23.32, m.optDouble("lng"), 1e-9);
    }

    @Test
    public void videochatAsksForTheChosenDrivers() throws Exception {
        Activity dash = signInWithFix();
        Application.getInstance().resync();   // the next sync brings RegionsOverview (sooner than the 15-s tick)
        // The test waits until the regions data published by the sync mentions the car's plate.
        Host.waitFor(() -> String.valueOf(Holder.Companion.getRegions().getValue()).contains("CA1234AB"), 30000);
        dash.findViewById(R.id.btnVideochat).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        MultiAutoCompleteTextView p = d.findViewById(R.id.txtVideochatParticipants);
        // The only participant suggestion is the car itself.
        assertEquals(1, p.getAdapter().getCount());
        p.setText(p.getAdapter().getItem(0).toString()); // the car's callsign
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> server.videochatRequests().size() == 1, 20000);
        // The request's Participants field carries the chosen callsign as text.
        assertEquals("11", server.videochatRequests().get(0).optString("Participants"));
    }
}
