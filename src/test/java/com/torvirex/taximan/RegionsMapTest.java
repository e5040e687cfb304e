package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.torvirex.taximan.orderui.OrderReadyObserver;
import ext.OSRMRoadManager;
import java.util.ArrayList;
import java.util.List;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import com.torvirex.taximan.regionui.RegionPickActivity;
import android.location.Location;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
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

/** The regions overview, picking a direction, the cars' map, the route's distance and time. */
@RunWith(RobolectricTestRunner.class)
public class RegionsMapTest {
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

    /** The text of view {@code id} as the driver reads it: "" until it is drawn. */
    private static String text(Activity a, int id) {
        TextView v = Host.drawn(a, id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void regionsOverviewShowsRegionsCarsAndTotals() throws Exception {
        Activity dash = signInAt(42.70, 23.32);
        Host.drawerRow(dash, 0);
        Activity a = Host.next(dash).get();
        assertEquals(com.torvirex.taximan.regionui.RegionsOverviewActivity.class, a.getClass());
        Application.getInstance().resync();   // the next sync brings RegionsOverview (sooner than the 15-s tick)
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
        assertEquals("Общо: 1", text(a, R.id.txtTitle));   // no car of this type: the total of all cars
    }

    @Test
    public void pickingADirectionReachesTheServerOrTimesOut() throws Exception {
        Activity dash = signInAt(42.70, 23.32);
        // an order driven to the address (status 4), as ExtendedOrderTest does; then its direction button
        long id = server.dispatchOrder("ivan", "ул. Витоша 1", 42.69, 23.32, "бул. Младост 5", 42.64, 23.37, "0888123456", false);
        Host.fcm("MessageId", "DistributeOrder");
        for (int[] s : new int[][] {{R.id.btnConfirm7Min, 3}, {R.id.btnArrived, 4}, {R.id.btnDirection, 4}}) {
            Host.waitFor(() -> dash.findViewById(s[0]) != null, 20000);
            com.google.android.material.tabs.TabLayout tabs = dash.findViewById(R.id.tab_layout);
            if (tabs != null) tabs.getTabAt(1).select();
            dash.findViewById(s[0]).performClick();
            Host.waitFor(() -> server.order(id).optInt("Status") == s[1], 20000);
        }
        Activity pick = Host.awaitNext(dash, RegionPickActivity.class, 10000).get();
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
    public void mapActivityAsksTheSyncForTheCars() throws Exception {
        Activity dash = signInAt(42.70, 23.32);
        Host.drawerRow(dash, 6);
        Activity map = Host.next(dash).get();
        assertEquals(MapActivity.class, map.getClass());
        // Google Maps never calls onMapReady here (no Play services); the car data still comes with the next sync
        Host.fcm("MessageId", "DataUpdate", "Dataset", "plot");
        Host.waitFor(() -> Application.getInstance().getVehicleLocationData() != null
                && Application.getInstance().getVehicleLocationData().length == 1, 30000);
        assertEquals(501, Application.getInstance().getVehicleLocationData()[0].vehicleId);
        assertEquals(1, Application.getInstance().getVehicleLocationData()[0].login_status);
    }

    @Test
    public void newOrderScreenDrawsTheOsmRouteWithDistanceAndTime() throws Exception {
        Application.getInstance().getSettings().setMapImplementation(SettingsRegistry.MapImplementation.OSM);
        server.setSetting(null, "osmTileProviderUrl", "https://tiles.dispatch.example/");  // the built-in one is empty
        Activity dash = signInAt(42.70, 23.32);
        server.dispatchOrder("ivan", "ул. Оборище 10", 42.71, 23.32, "Летище", 42.69, 23.41, "0888123456", false);
        Host.fcm("MessageId", "DistributeOrder");
        Host.waitFor(() -> text(dash, R.id.txtRouteDetails).length() > 0, 40000);
        assertEquals("1.11 км., 2 мин.", text(dash, R.id.txtRouteDetails));
        assertNotNull(Host.drawn(dash, R.id.orderInitialMap));
    }

    @Test
    public void routeBetweenKnownPointsGivesDistanceAndTime() {
        // as the new-order screen's OSM map does it: the car 0.01 degrees of latitude (1.11 km) south of the client,
        // 100 s at the route service's 40 km/h
        android.content.Context ctx = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        OrderInitialActivity.ViewModel vm = new OrderInitialActivity.ViewModel();
        MapView map = new MapView(ctx);
        ArrayList<GeoPoint> pts = new ArrayList<>(List.of(new GeoPoint(42.70, 23.32), new GeoPoint(42.71, 23.32)));
        new Thread(() -> OrderReadyObserver.Companion.runRoutes(new OSRMRoadManager(ctx), pts, map, vm, new Handler(Looper.getMainLooper()))).start();
        Host.waitFor(() -> vm.directionsText.getValue() != null, 20000);
        assertEquals("1.11 км., 2 мин.", vm.directionsText.getValue());
        assertEquals(1, map.getOverlays().size());
    }
}
