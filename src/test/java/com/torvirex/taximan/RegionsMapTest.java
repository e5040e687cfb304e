package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.DispatchStub;

/** J20-J22: the regions overview, picking a direction, the new-order screen's OSM map and route. */
@RunWith(RobolectricTestRunner.class)
public class RegionsMapTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
        Host.player();
    }

    @After
    public void stopServer() { server.stop(); }

    /** The host's location fix (no fused provider here) puts ivan's car at the given point; then he signs in. */
    private Activity signInAt(double lat, double lon) throws Exception {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setExtras(new android.os.Bundle());
        Application.getInstance().setLocation(l);
        return Host.signIn("ivan", "ivan123", "CA1234AB").get();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void regionsOverviewShowsRegionsCarsAndTotals() throws Exception {
        Activity dash = signInAt(42.70, 23.32);
        ListView drawer = dash.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        Activity a = Host.next(dash).get();
        assertEquals(com.torvirex.taximan.regionui.RegionsOverviewActivity.class, a.getClass());
        Host.waitFor(() -> text(a, R.id.txtTitle).contains("Свободни:  1 "), 30000);
        RecyclerView rv = a.findViewById(R.id.recyclerViewRegions);
        Host.waitFor(() -> rv.getChildCount() == 2, 5000);
        assertEquals("Център (1)", ((TextView) rv.getChildAt(0).findViewById(R.id.txtRegionName)).getText().toString());
        Spanned cars = (Spanned) ((TextView) rv.getChildAt(0).findViewById(R.id.txtVehicles)).getText();
        assertEquals("11", cars.toString());
        assertEquals(a.getResources().getColor(R.color.Alt1),
                cars.getSpans(0, 2, BackgroundColorSpan.class)[0].getBackgroundColor());
        ((Spinner) a.findViewById(R.id.spnrType)).setSelection(1);
        Host.waitFor(() -> rv.getChildCount() == 1
                && ((TextView) rv.getChildAt(0).findViewById(R.id.txtRegionName)).getText().toString().equals("Летище (0)"), 5000);
    }

    @Test
    public void pickingADirectionAtTheAddressReachesTheServer() throws Exception {
        server.addQueueOrder("ул. Граф Игнатиев 2", 42.69, 23.33, "Летище", 42.69, 23.41);
        Activity dash = signInAt(42.70, 23.32);
        Host.pickFromPlotTab(dash, "ул. Граф Игнатиев 2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> dash.findViewById(R.id.btnArrived) != null, 30000);
        dash.findViewById(R.id.btnArrived).performClick();
        Host.waitFor(() -> dash.findViewById(R.id.btnDirection) != null, 30000);
        dash.findViewById(R.id.btnDirection).performClick();
        Activity pick = Host.next(dash).get();
        RecyclerView rv = pick.findViewById(R.id.rvRegionsPickList);
        Host.waitFor(() -> rv.getChildCount() == 3, 30000);
        rv.getChildAt(2).findViewById(R.id.textView).performClick();
        Host.waitFor(() -> "3".equals(server.lastDirection("ivan")), 30000);
        Host.waitFor(() -> "Посоката е обновена.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // no answer within the request's 20 s: the observer's error path
        server.stop();
        rv.getChildAt(0).findViewById(R.id.textView).performClick();
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("няма връзка"), 40000);
        assertEquals("3", server.lastDirection("ivan"));
    }

    @Test
    public void newOrderScreenDrawsTheOsmRouteWithDistanceAndTime() throws Exception {
        // map_implementation "osm", as Application.onCreate applies it at the app's start
        Application.getInstance().getSettings().setMapImplementation(SettingsRegistry.MapImplementation.OSM);
        server.setSetting(null, "osmTileProviderUrl", "https://tiles.dispatch.example/");
        // the car 0.01 degrees of latitude (1.11 km) south of the client: 100 s at the route service's 40 km/h
        Activity dash = signInAt(42.70, 23.32);
        server.dispatchOrder("ivan", "ул. Оборище 10", 42.71, 23.32, "Летище", 42.69, 23.41, "0888123456", false);
        Host.fcm("MessageId", "DistributeOrder");
        Host.waitFor(() -> text(dash, R.id.txtRouteDetails).startsWith("1.11"), 40000);
        assertEquals("1.11 км., 2 мин.", text(dash, R.id.txtRouteDetails));
    }
}
