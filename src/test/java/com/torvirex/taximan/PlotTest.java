/*
 * Robolectric tests of the order queue: a sync fills the app's plot data, the plot tab and the
 * stand-alone plot screen show it, and a driver confirms an order through the dialog that
 * Host.pickFromPlotTab returns. The second test changes the server between choosing an order and
 * confirming it, so that the take is refused, and checks the status text the app shows for each
 * refusal. Each test gets a new DispatchStub, and the app is stopped before the server.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.shadows.util.DataSource;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.DispatchStub;

/** The order queue (plot): the sync fills it, the plot tab lists it, a driver takes an order or is refused. */
@RunWith(RobolectricTestRunner.class)
public class PlotTest {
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

    @Test
    public void driverTakesAQueueOrderFromThePlotTab() throws Exception {
        long id = server.addQueueOrder("бул. Витоша 1", 42.69, 23.32, "Летище", 42.69, 23.41);
        Activity a = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        // The test waits until the sync has placed at least one order in the app's plot data.
        Host.waitFor(() -> Application.getInstance().getPlotData() != null && Application.getInstance().getPlotData().length > 0, 30000);
        // the new order raises the plot tab's badge and plays the ding
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).getBadge().getNumber());
        // The ding is checked by comparing Host.player's data source with the raw resource
        // robinhood_ding_elegant.
        Host.waitFor(() -> DataSource.toDataSource(a, Uri.parse("android.resource://" + a.getPackageName() + "/raw/robinhood_ding_elegant")).equals(shadowOf(Host.player.getMediaPlayer()).getDataSource()), 5000);
        // drawer row 1: the stand-alone plot screen lists it too
        Host.drawerRow(a, 1);
        Activity old = Host.next(a).get();
        assertEquals(com.torvirex.taximan.oldplot.PlotActivity.class, old.getClass());
        // The list counts only when it has exactly one drawn row and that row's start address is
        // the queued one.
        Host.waitFor(() -> { RecyclerView l = old.findViewById(R.id.recyclerViewPlot);
            return l != null && l.getChildCount() == 1 && ((TextView) l.getChildAt(0).findViewById(R.id.txtStartAddress)).getText().toString().equals("бул. Витоша 1"); }, 20000);
        // pickFromPlotTab returns the confirmation dialog, and its positive button takes the
        // order.
        Host.pickFromPlotTab(a, "бул. Витоша 1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> server.order(id).optInt("Status") == 3, 20000);
        // The server stores 5 as MinutesArrive and 101 as the driver, the same user id that
        // LoginTest finds for this login.
        assertEquals(5, server.order(id).optInt("MinutesArrive"));
        assertEquals(101, server.order(id).optLong("Driver"));
    }

    @Test
    public void takenByAnotherDriverAndQueueFullShowTheirStatusInfo() throws Exception {
        long id = server.addQueueOrder("ул. Раковски 5", 42.69, 23.32, "НДК", 42.68, 23.32);
        Activity a = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        AlertDialog confirm = Host.pickFromPlotTab(a, "ул. Раковски 5");
        // Another driver takes the order between the dialog opening and the confirm click.
        server.takeQueueOrder(id, "maria");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> a.findViewById(R.id.txtStatusInfo) != null
                && ((TextView) a.findViewById(R.id.txtStatusInfo)).getText().toString().equals(a.getString(R.string.request_taken_by_other)), 20000);
        // btnNext moves past the refusal's status info.
        a.findViewById(R.id.btnNext).performClick();
        // With the queue limit at 0, any take is refused as a full queue.
        server.setQueueLimit(0);
        long full = server.addQueueOrder("ул. Шипка 3", 42.69, 23.33, "Център", 42.69, 23.32);
        // A DataUpdate push for the plot dataset refreshes the tab, so the new order can be
        // picked.
        Host.fcm("MessageId", "DataUpdate", "Dataset", "plot");
        Host.pickFromPlotTab(a, "ул. Шипка 3").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> a.findViewById(R.id.txtStatusInfo) != null
                && ((TextView) a.findViewById(R.id.txtStatusInfo)).getText().toString().equals(a.getString(R.string.plot_order_queue_full)), 20000);
        // The refused order stays at status 2, and the first order stays with the other driver,
        // 102.
        assertEquals(2, server.order(full).optInt("Status"));
        assertEquals(102, server.order(id).optLong("Driver"));
    }
}
