package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.DispatchStub;

/** J14-J16: messages, the panic button, a video-chat request. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvBody)).getText()).append('|');
        return s.toString();
    }

    @Test
    public void messagesSyncListWriteAndRead() throws Exception {
        server.addDispatcherMessage("ivan", "Здравей");
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        NotificationManager nm = (NotificationManager) dash.getSystemService(Activity.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(nm).getNotification(2) != null, 20000);
        System.out.println("NOTIF " + shadowOf(shadowOf(nm).getNotification(2)).getContentTitle());
        ListView drawer = dash.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 3, 3);
        Activity list = Host.next(dash).get();
        ListView lv = list.findViewById(R.id.lstMessages);
        System.out.println("ROWS " + rows(lv));
        list.findViewById(R.id.btn_new_message).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtFree) != null, 5000);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtFree)).setText("Идвам");
        d.findViewById(R.id.btnYes).performClick();
        Host.waitFor(() -> server.messages().size() == 2, 20000);
        System.out.println("SRV " + server.messages());
        Host.waitFor(() -> lv.getAdapter().getCount() == 2, 20000);
        System.out.println("ROWS " + rows(lv));
        dash.findViewById(R.id.btnRead).performClick();
        Host.waitFor(() -> server.messages().get(0).optInt("status") == 3, 20000);
        System.out.println("SRV " + server.messages());
        Host.waitFor(() -> Application.getInstance().getUnreadMessagesQueue().isEmpty(), 20000);
    }
}
