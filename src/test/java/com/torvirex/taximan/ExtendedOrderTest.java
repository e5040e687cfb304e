package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.DispatchStub;

/** J6-J12 on the extended dashboard: a new order from the offer to the finished ride. */
@RunWith(RobolectricTestRunner.class)
public class ExtendedOrderTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        Host.bindPlayer();
        FragmentActivity dash = (FragmentActivity) Host.signIn("ivan", "ivan123", "CA1234AB").get();
        long id = server.dispatchOrder("ivan", "ул. Витоша 1", 42.69, 23.32, "бул. Младост 5", 42.64, 23.37, "0888123456", false);
        Bundle b = new Bundle();
        b.putString("MessageId", "DistributeOrder");
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        try {
            Host.waitFor(() -> server.order(id).optInt("Status") == 12, 20000);
            System.out.println("XX 12");
            Host.waitFor(() -> find(dash, OrderMinutesToArriveFragment.class) != null, 10000);
            AppStart_print(dash);
            find(dash, OrderMinutesToArriveFragment.class).getView().findViewById(R.id.btnConfirm7Min).performClick();
            Host.waitFor(() -> server.order(id).optInt("Status") == 3, 20000);
            System.out.println("XX 3 " + server.order(id));
            long t0 = System.currentTimeMillis();
            Host.waitFor(() -> System.currentTimeMillis() - t0 > 4000, 10000);
            DashboardActivity.ViewModel vm = new androidx.lifecycle.ViewModelProvider(dash).get(DashboardActivity.ViewModel.class);
            System.out.println("XX vs " + vm.viewState.getValue() + " " + (vm.viewState.getValue() == null ? null : vm.viewState.getValue().getOrder()));
            tree(dash.getSupportFragmentManager(), "");
            AppStart_print(dash);
            Host.waitFor(() -> find(dash, com.torvirex.taximan.orderui.OrderInRequestFragment.class) != null, 10000);
            AppStart_print(dash);
            tab(dash, 1);
            Host.waitFor(() -> ((android.widget.TextView) dash.findViewById(R.id.minutes_remaining)).getText().toString().startsWith("0"), 5000);
            AppStart_print(dash);
            System.out.println("XX arrived listener " + dash.findViewById(R.id.btnArrived).hasOnClickListeners());
            dash.findViewById(R.id.btnArrived).performClick();
            Host.waitFor(() -> server.order(id).optInt("Status") == 4, 20000);
            Host.waitFor(() -> dash.findViewById(R.id.btnClientInTaxi) != null, 10000);
            tab(dash, 1);
            AppStart_print(dash);
            dash.findViewById(R.id.btnClientInTaxi).performClick();
            Host.waitFor(() -> server.order(id).optInt("Status") == 5, 20000);
            Host.waitFor(() -> dash.findViewById(R.id.btnEndCourse) != null, 10000);
            tab(dash, 1);
            AppStart_print(dash);
            ((android.widget.TextView) dash.findViewById(R.id.txtPrice)).setText("12.5");
            dash.findViewById(R.id.btnSetPrice).performClick();
            Host.waitFor(() -> server.order(id).optDouble("Price") == 12.5, 20000);
            System.out.println("XX price " + server.order(id));
            ((android.widget.TextView) dash.findViewById(R.id.txtDistance)).setText("4.2");
            dash.findViewById(R.id.btnEndCourse).performClick();
            Host.waitFor(() -> server.order(id).optInt("Status") == 6, 20000);
            System.out.println("XX 6 " + server.order(id));
            Host.waitFor(() -> ((com.google.android.material.tabs.TabLayout) dash.findViewById(R.id.tab_layout)).getTabCount() == 4, 20000);
            AppStart_print(dash);
        } finally {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.out.println("T " + e.getKey().getName() + " " + e.getKey().getState());
                for (StackTraceElement el : e.getValue()) if (el.getClassName().startsWith("com.torvirex")) System.out.println("T   " + el);
            }
            System.out.println("ORDER " + server.order(id));
            for (org.json.JSONObject r : server.requests()) System.out.println("REQ " + r);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T find(FragmentActivity a, Class<T> c) { return find(a.getSupportFragmentManager(), c); }
    static <T> T find(androidx.fragment.app.FragmentManager fm, Class<T> c) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isResumed()) return (T) f;
            T t = f.isAdded() ? find(f.getChildFragmentManager(), c) : null;
            if (t != null) return t;
        }
        return null;
    }

    static void tab(Activity a, int i) {
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(i).select();
        Host.waitFor(() -> true, 0);
    }

    static void tree(androidx.fragment.app.FragmentManager fm, String ind) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            System.out.println("F " + ind + f + " resumed=" + f.isResumed());
            if (f.isAdded()) tree(f.getChildFragmentManager(), ind + " ");
        }
    }

    static void AppStart_print(Activity a) {
        dump(a.getWindow().getDecorView(), "");
    }
    static void dump(android.view.View v, String ind) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        String s = v.getClass().getSimpleName();
        try { s += v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        if (v instanceof android.widget.TextView) s += " '" + ((android.widget.TextView) v).getText() + "'";
        System.out.println("V " + ind + s);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }
}
