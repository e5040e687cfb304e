package com.torvirex.taximan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays Android's part for the tests and the start: starts activities as the system would and runs the main loop. */
public final class Host {
    private Host() {}

    /** The launcher activity that the manifest declares, started as the home screen starts it. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        android.app.Application ctx = ApplicationProvider.getApplicationContext();
        bindServices(ctx);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the host installs it at start
        // a phone names its networks ("WIFI", "MOBILE"), which Application.isNetworkingEnabled reads; Robolectric's have no names
        for (android.net.NetworkInfo ni : ((android.net.ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            org.robolectric.util.ReflectionHelpers.setField(ni, "mTypeName", android.net.ConnectivityManager.getNetworkTypeName(ni.getType()));
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts the activity that {@code from} asked the system to start last, or null. */
    public static ActivityController<? extends Activity> next(Activity from) throws ClassNotFoundException {
        Intent intent = nextIntent(from);
        return intent == null ? null : start(intent);
    }

    /** The next activity intent of this app that {@code from} started (system ones, e.g. permission requests, pass). */
    public static Intent nextIntent(Activity from) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) return i;
        return null;
    }

    /** The sign-in path: from the launcher through LoginActivity's form to the screen the app shows next. */
    public static ActivityController<? extends Activity> signIn(String username, String password, String carNumber) throws Exception {
        ActivityController<? extends Activity> login = next(launch().get());
        Activity a = login.get();
        ((android.widget.EditText) a.findViewById(R.id.username)).setText(username);
        ((android.widget.EditText) a.findViewById(R.id.password)).setText(password);
        ((android.widget.EditText) a.findViewById(R.id.txtCarNumber)).setText(carNumber);
        a.findViewById(R.id.button).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextIntent(a)) != null
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null, 20000);
        return started[0] == null ? login : start(started[0]);
    }

    /** The view {@code id} of {@code a} once laid out with a height above 0, as the driver sees it; null until then. */
    public static <T extends android.view.View> T drawn(Activity a, int id) {
        T v = a.findViewById(id);
        return v != null && v.getHeight() > 0 ? v : null;
    }

    /** Runs the main loop until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The PlayerService that the last launch bound (tests read the sounds it plays). */
    public static PlayerService player;

    /** Plays the system's service binding as a phone does: each service the app binds gets its own binder; every sound is 1 s long. */
    static void bindServices(android.app.Application app) {
        player = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new android.content.ComponentName(app, PlayerService.class), player.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WatchdogService.class),
                new android.content.ComponentName(app, WatchdogService.class), Robolectric.setupService(WatchdogService.class).onBind(new Intent()));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Ends the app as the system ends its process: its scheduled work (the 15-s tick, the sync back-off, the watchdog) stops, so none reaches the next test's server. */
    public static void stopApp() {
        Application app = Application.getInstance();
        app.getSTPExecutor().shutdownNow();
        try { app.getSTPExecutor().awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Taps row {@code position} of the dashboard's left drawer, as the driver does. */
    public static void drawerRow(Activity dashboard, int position) {
        android.widget.ListView list = dashboard.findViewById(R.id.left_drawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits until {@code from} starts an activity of class {@code cls} (other starts pass), and starts it. */
    public static ActivityController<? extends Activity> awaitNext(Activity from, Class<? extends Activity> cls, long ms) throws ClassNotFoundException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = nextIntent(from)) != null && i[0].getComponent().getClassName().equals(cls.getName()), ms);
        return start(i[0]);
    }

    /** Taking a queue order on the extended dashboard: the plot tab, the details of the row starting at {@code from}, 5 minutes; returns the confirm dialog. */
    public static androidx.appcompat.app.AlertDialog pickFromPlotTab(Activity a, String from) {
        ((androidx.viewpager2.widget.ViewPager2) a.findViewById(R.id.viewPager2)).setCurrentItem(2, false);
        java.util.function.Supplier<android.view.View> row = () -> {
            androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.recyclerViewPlot);
            return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
        };
        waitFor(() -> row.get() != null && from.equals(((android.widget.TextView) row.get().findViewById(R.id.txtStartAddress)).getText().toString()), 30000);
        row.get().findViewById(R.id.btnDetails).performClick();
        waitFor(() -> a.findViewById(R.id.btnConfirm4Min) != null, 5000);
        a.findViewById(R.id.btnConfirm4Min).performClick();
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Plays FCM: hands a data message (key, value, ...) to the app's FirebaseMessagingService. */
    public static void fcm(String... kv) {
        android.os.Bundle b = new android.os.Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new com.google.firebase.messaging.RemoteMessage(b));
    }
}
