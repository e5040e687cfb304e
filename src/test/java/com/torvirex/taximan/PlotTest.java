package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.DispatchStub;

/** J19: the order queue (plot): the sync fills it, the plot tab lists it, a driver takes an order or is refused. */
@RunWith(RobolectricTestRunner.class)
public class PlotTest {
    DispatchStub server;
    PlayerService player;
    static final Uri DING = Uri.parse("android.resource://" + ApplicationProvider.getApplicationContext().getPackageName() + "/raw/robinhood_ding_elegant");

    @Before
    public void startServer() {
        server = DispatchStub.start();
        // The host binds PlayerService for the ding; its sound is known to the media player stand-in
        android.app.Application app = ApplicationProvider.getApplicationContext();
        player = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.onBind(new Intent()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, DING), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() { server.stop(); }

    /** Signs in (extended dashboard), waits for the sync's queue and opens the plot tab. */
    private Activity openPlotTab() throws Exception {
        Activity a = Host.signIn("ivan", "ivan123", "CA1234AB").get();
        Host.waitFor(() -> Application.getInstance().getPlotData() != null && Application.getInstance().getPlotData().length > 0, 30000);
        ((ViewPager2) a.findViewById(R.id.viewPager2)).setCurrentItem(2, false);
        return a;
    }

    /** Opens the details of the list's first row (from {@code from}) and picks 5 minutes: returns the confirm dialog. */
    private AlertDialog pickFiveMinutes(Activity a, String from) {
        Host.waitFor(() -> {
            RecyclerView list = a.findViewById(R.id.recyclerViewPlot);
            return list != null && list.getChildCount() > 0
                    && from.equals(((TextView) list.getChildAt(0).findViewById(R.id.txtStartAddress)).getText().toString());
        }, 30000);
        ((RecyclerView) a.findViewById(R.id.recyclerViewPlot)).getChildAt(0).findViewById(R.id.btnDetails).performClick();
        Host.waitFor(() -> a.findViewById(R.id.btnConfirm4Min) != null, 5000);
        a.findViewById(R.id.btnConfirm4Min).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void driverTakesAQueueOrderFromThePlotTab() throws Exception {
        long id = server.addQueueOrder("бул. Витоша 1", 42.69, 23.32, "Летище", 42.69, 23.41);
        Activity a = openPlotTab();
        // the new order raises the plot tab's badge and plays the ding
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).getBadge().getNumber());
        Host.waitFor(() -> DataSource.toDataSource(a, DING).equals(shadowOf(player.getMediaPlayer()).getDataSource()), 5000);
        pickFiveMinutes(a, "бул. Витоша 1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> server.order(id).optInt("Status") == 3, 20000);
        assertEquals(5, server.order(id).optInt("MinutesArrive"));
        assertEquals(101, server.order(id).optLong("Driver"));
    }

    @Test
    public void takenByAnotherDriverAndQueueFullShowTheirStatusInfo() throws Exception {
        long id = server.addQueueOrder("ул. Раковски 5", 42.69, 23.32, "НДК", 42.68, 23.32);
        Activity a = openPlotTab();
        AlertDialog confirm = pickFiveMinutes(a, "ул. Раковски 5");
        server.takeQueueOrder(id, "maria");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> a.findViewById(R.id.txtStatusInfo) != null
                && ((TextView) a.findViewById(R.id.txtStatusInfo)).getText().toString().equals(a.getString(R.string.request_taken_by_other)), 20000);
        a.findViewById(R.id.btnNext).performClick();
        server.setQueueLimit(0);
        long full = server.addQueueOrder("ул. Шипка 3", 42.69, 23.33, "Център", 42.69, 23.32);
        pickFiveMinutes(a, "ул. Шипка 3").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> ((TextView) a.findViewById(R.id.txtStatusInfo)).getText().toString().equals(a.getString(R.string.plot_order_queue_full)), 20000);
        assertEquals(2, server.order(full).optInt("Status"));
        assertEquals(102, server.order(id).optLong("Driver"));
    }
}
