package com.elverex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.StandInServer;

/**
 * What the device and the user do around the app under Robolectric, for the start and the tests:
 * the stand-in backend, the location permission and fix, the apps installed beside it, the passing of time while the app waits
 * on the network, the next screen, and pictures of the screens.
 */
public final class AppRun {

    private AppRun() {
    }

    public static StandInServer startServer() throws IOException {
        return StandInServer.start(80);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user grants the location permission. */
    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's external storage, where the app keeps plans and PDFs, is mounted. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The device has an app whose activity takes that action on data of that type. */
    public static void install(String packageName, String activity, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The device's GPS gets a fix at this place. */
    public static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Lets time pass on the main thread, and real time for the network, until the condition
     * holds; false after the seconds given.
     */
    public static boolean waitUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Lets the seconds pass, as a user who waits for a screen to load. */
    public static void pass(int seconds) {
        waitUntil(() -> false, seconds);
    }

    /** The screen that the activity started, once it started one within the seconds given. */
    public static Activity next(Activity from, int seconds) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        if (started[0] == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Writes a PNG of the activity's window, and of the dialog over it if one shows, to dir. */
    public static void screenshot(Activity activity, File dir, String name) throws IOException {
        write(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            write(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
    }

    private static void write(View view, File file) throws IOException {
        if (view.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
