/*
 * Drives an order on the extended dashboard, where the offer and each stage of the order are
 * fragments inside one DashboardActivity rather than separate activities. driveTo signs in, has
 * the stub dispatch an order that FCM announces, and then walks a table of steps. At each step it
 * clicks a button, waits for the stub's status and waits for the next stage's button. The tests
 * then check dash's views and the stub's copy of the order. driveTo sets the fields dash, id and
 * offered that the helpers read, so it runs first in every test; toAddress may be changed before
 * it.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.torvirex.taximan.orderui.OrderAtAddressFragment;
import com.torvirex.taximan.orderui.OrderInRequestFragment;
import com.torvirex.taximan.orderui.OrderInTaxiFragment;
import com.torvirex.taximan.orderui.OrderInitialFragment;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.DispatchStub;

/** An order on the extended dashboard (the default): from the offer to the finished ride. */
@RunWith(RobolectricTestRunner.class)
public class ExtendedOrderTest {
    DispatchStub server;
    androidx.appcompat.app.AppCompatActivity dash;
    long id;
    /**
     * The 7-minute button's label at offer time; with minutesToArriveConfig "3,6,9,12,15" it reads
     * "9 мин".
     */
    String offered;
    /**
     * The destination handed to dispatchOrder; a test sets it to null before driveTo to offer an
     * order that has no destination.
     */
    String toAddress = "бул. Младост 5";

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
     * Reads the stub's order each time, not the app's state; a missing Status reads as 0.
     */
    private int status() { return server.order(id).optInt("Status"); }

    private void await(int status) { Host.waitFor(() -> status() == status, 20000); }

    /**
     * Looks only in dash, so views of dialogs are found through the dialog itself.
     */
    private View view(int viewId) { return dash.findViewById(viewId); }

    private void click(int viewId) { view(viewId).performClick(); }

    /**
     * Selects tab 1; waitFor with an always-true condition and a 0 timeout just idles the main
     * loop once, so the switch takes effect.
     */
    private void orderTab() {
        ((TabLayout) view(R.id.tab_layout)).getTabAt(1).select();
        Host.waitFor(() -> true, 0);
    }

    /** The fragment in the dashboard's Order tab. */
    private Fragment orderTabFragment() {
        // Finds the tabs fragment by its class-name tag and keeps the first child that is an
        // order-stage fragment; it is null when no stage is attached.
        return dash.getSupportFragmentManager().findFragmentByTag("com.torvirex.taximan.newui.DashboardTabsFragment")
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderInRequestFragment || f instanceof OrderAtAddressFragment || f instanceof OrderInTaxiFragment)
                .findFirst().orElse(null);
    }

    /**
     * Signs in, has the dispatcher send an order that FCM announces, then drives it with the screens' own buttons:
     * the offer (12), 7-minute button (3), arrived (4), client in taxi (5); stops at status {@code to}.
     */
    private void driveTo(int to, boolean voucher) throws Exception {
        // Every test signs in anew, because stopServer has stopped the app's work.
        dash = (androidx.appcompat.app.AppCompatActivity) Host.signIn("ivan", "ivan123", "CA1234AB").get();
        id = server.dispatchOrder("ivan", "ул. Витоша 1", 42.69, 23.32, toAddress, 42.64, 23.37, "0888123456", voucher);
        Bundle data = new Bundle();
        data.putString("MessageId", "DistributeOrder");
        // Builds the DistributeOrder message by hand, just as Host.fcm does.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        await(12);
        // Up to here the offer is shown; a target of 12 stops without clicking.
        Host.waitFor(() -> view(R.id.btnConfirm7Min) != null, 10000);
        if (to == 12) return;
        // Read before the first click, while the offer's buttons are still on screen.
        offered = ((TextView) view(R.id.btnConfirm7Min)).getText().toString();
        // Each row gives the button to click, the status the stub must reach and the view that
        // shows the next stage; for example, the first row clicks 7 minutes, waits for 3, then
        // waits for btnArrived.
        int[][] steps = {{R.id.btnConfirm7Min, 3, R.id.btnArrived}, {R.id.btnArrived, 4, R.id.btnClientInTaxi},
                {R.id.btnClientInTaxi, 5, R.id.btnEndCourse}};
        for (int[] s : steps) {
            click(s[0]);
            await(s[1]);
            Host.waitFor(() -> view(s[2]) != null, 10000);
            // Switches to the Order tab after each step, so later lookups find that stage's
            // fragment and views.
            orderTab();
            // Targets 3, 4 and 5 stop at their row; any other target runs all three steps.
            if (to == s[1]) return;
        }
    }

    @Test
    public void newOrderShowsFullScreenAndEndsUnanswered() throws Exception {
        // A short orderTimeoutInterval of 4 lets the offer expire inside the test, with a
        // one-digit countdown on Cancel.
        server.setSetting("ivan", "orderTimeoutInterval", 4);
        driveTo(12, false);
        assertNotNull(dash.getSupportFragmentManager().findFragmentByTag(OrderInitialFragment.class.getSimpleName()));
        // The offer takes the full screen, so the action bar is hidden.
        assertFalse(dash.getSupportActionBar().isShowing());
        assertEquals("ул. Витоша 1", ((TextView) view(R.id.txtFromAddress)).getText().toString());
        assertEquals("бул. Младост 5", ((TextView) view(R.id.txtTo)).getText().toString());
        Host.waitFor(() -> ((TextView) view(R.id.btnCancel)).getText().toString().matches("Откажи \\(\\d\\)"), 5000);
        // An unanswered offer ends in status 10, and the dashboard's tabs return without the offer
        // fragment.
        await(10);
        Host.waitFor(() -> view(R.id.tab_layout) != null, 10000);
        assertNull(dash.getSupportFragmentManager().findFragmentByTag(OrderInitialFragment.class.getSimpleName()));
    }

    @Test
    public void orderWithNoDestinationIsOffered() throws Exception {
        toAddress = null;
        driveTo(12, false);
        assertEquals("", ((TextView) view(R.id.txtTo)).getText().toString());
    }

    @Test
    public void minutesButtonAcceptsAndOrderTabShowsTimeLeft() throws Exception {
        server.setSetting("ivan", "minutesToArriveConfig", "3,6,9,12,15");
        driveTo(3, false);
        // The button keeps its 7-minute id but shows the configured value, and the stub records
        // that value, 9.
        assertEquals("9 мин", offered);
        assertEquals(9, server.order(id).optInt("MinutesArrive"));
        assertTrue(orderTabFragment() instanceof OrderInRequestFragment);
        assertEquals("9 мин", ((TextView) view(R.id.minutes_to_arrive)).getText().toString());
        // About 9 minutes are left right after the accept, so the countdown reads 08 or 09 minutes
        // and two-digit seconds.
        Host.waitFor(() -> ((TextView) view(R.id.minutes_remaining)).getText().toString().matches("0[89] мин \\d\\d сек"), 5000);
    }

    @Test
    public void decliningReturnsToDashboard() throws Exception {
        driveTo(12, false);
        click(R.id.btnCancel);
        await(9);
        Host.waitFor(() -> view(R.id.tab_layout) != null, 10000);
        // The count of 4 tabs is what the other tests wait for once an order has ended.
        assertEquals(4, ((TabLayout) view(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void arrivedShowsAtAddress() throws Exception {
        driveTo(4, false);
        assertTrue(orderTabFragment() instanceof OrderAtAddressFragment);
    }

    @Test
    public void clientInTaxiShowsInTaxi() throws Exception {
        driveTo(5, false);
        assertTrue(orderTabFragment() instanceof OrderInTaxiFragment);
    }

    @Test
    public void endCourseFinishesWithPriceAndDistance() throws Exception {
        driveTo(5, false);
        ((TextView) view(R.id.txtPrice)).setText("12.5");
        // The price is set with its own button, and the test waits for the stub to hold 12.5
        // before it enters the distance and ends the course.
        click(R.id.btnSetPrice);
        Host.waitFor(() -> server.order(id).optDouble("Price") == 12.5, 20000);
        ((TextView) view(R.id.txtDistance)).setText("4.2");
        click(R.id.btnEndCourse);
        await(6);
        assertEquals(4.2, server.order(id).optDouble("Distance"), 1e-6);
        Host.waitFor(() -> ((TabLayout) view(R.id.tab_layout)).getTabCount() == 4, 10000);
    }

    @Test
    public void messageAboutTheOrderThenCancelWhileDriving() throws Exception {
        driveTo(3, false);
        click(R.id.btnNewMessage1);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog d = ShadowDialog.getLatestDialog();
        // The property is set only around this call, so that setSelection behaves as on a device
        // and other spinners keep Robolectric's default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinner as Android runs it
        ((Spinner) d.findViewById(R.id.spnReason)).setSelection(1);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ((TextView) d.findViewById(R.id.txtFree)).setText("закъснявам");
        d.findViewById(R.id.btnYes).performClick();
        Host.waitFor(() -> !server.messages().isEmpty(), 20000);
        JSONObject m = server.messages().get(0);
        assertEquals(id, m.optLong("order_id"));
        // Reason 1 puts its text before the free text: "Клиентът не се яви" plus " закъснявам".
        assertEquals("Клиентът не се яви закъснявам", m.optString("text"));
        click(R.id.btnCancel);
        // The cancel confirmation is any dialog other than the message dialog; its positive button
        // confirms it and the order goes to 9.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != d, 5000);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(9);
        Host.waitFor(() -> ((TabLayout) view(R.id.tab_layout)).getTabCount() == 4, 10000);
    }

    /** A voucher ride needs the receipt before it ends; an end course the dispatcher overtook is refused (SyncRequired). */
    @Test
    public void voucherNeedsReceiptAndStaleEndIsRefused() throws Exception {
        driveTo(5, true);
        ((TextView) view(R.id.txtPrice)).setText("20");
        click(R.id.btnEndCourse);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // With no receipt file yet, End course shows the photograph-the-receipt alert instead of
        // ending.
        assertEquals("Моля, снимайте фискален бон!", shadowMessage());
        // A 4x4 JPEG written to files/images/<id>_receipt.jpg is the receipt that the later
        // request carries as ReceiptImage.
        File receipt = new File(dash.getFilesDir(), "images/" + id + "_receipt.jpg");
        receipt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 75, out);
        }
        // The cancel on the stub makes this End course stale, so the stub refuses it.
        server.cancelOrder(id);
        // Clears the receipt alert, so the next wait sees only the dialog shown by the second End
        // course.
        ShadowDialog.reset();
        click(R.id.btnEndCourse);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> server.requests().stream().anyMatch(r -> r.optJSONObject("body") != null
                && r.optJSONObject("body").has("ReceiptImage")), 20000);
        Host.waitFor(() -> ((TabLayout) view(R.id.tab_layout)).getTabCount() == 4, 20000);
        // The stub keeps the state of its cancel, status 7 with price 0, not the 20 typed in the
        // app.
        assertEquals(7, status());
        assertEquals(0, server.order(id).optDouble("Price"), 0);
    }

    /**
     * The message text of the latest AlertDialog, read through its Robolectric shadow.
     */
    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
