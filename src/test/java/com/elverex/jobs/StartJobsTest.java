/*
 * Checks what the app does at start and on the splash screen. The first test relies on
 * ElverexApp.onCreate having run for a fresh install: PDFs copied from the assets, version 33
 * stored, p_all subscribed. Calling onCreate again shows that a stored version keeps the user's
 * data and restores its channels and files, while cleared preferences wipe them. The splash tests
 * check where it leads, which alerts it keeps, how it handles a refused location and when it
 * empties the image cache.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.download.PlanData;
import com.elverex.ui.LoginRegistrationActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import it.app3.android.ut.store.AndroidStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** First start and splash. */
public class StartJobsTest extends JobTest {

    /** The process started on a fresh install (ElverexApp.onCreate ran before the test). */
    @Test
    public void firstStartCopiesPdfsStoresVersionAndSubscribesAll() throws Exception {
        // Each PDF in the assets' pdf folder must be copied byte for byte under assets/pdf in the
        // external files dir; there are 21.
        File pdfs = new File(AppRun.app().getExternalFilesDir(null), "assets/pdf");
        String[] names = AppRun.app().getAssets().list("pdf");
        assertEquals(21, names.length);
        for (String name : names) {
            assertArrayEquals(name, AppRun.app().getAssets().open("pdf/" + name).readAllBytes(), Files.readAllBytes(new File(pdfs, name).toPath()));
        }
        assertEquals(33, new ElverexPreferences(AppRun.app()).getVersionCode());
        assertEquals(List.of("p_all"), channels());
    }

    /** A guest with location granted: the general alerts kept, then the login screen. */
    @Test
    public void splashKeepsGeneralAlertsThenLoginForGuest() throws Exception {
        AppRun.setLocation(43.82, 11.19);
        Activity splash = open(SplashActivity.class);

        // next returns the activity the splash started.
        Activity next = next(splash);
        assertTrue(next instanceof LoginRegistrationActivity);
        // The login screen is told to create main afterwards.
        assertTrue(next.getIntent().getBooleanExtra("extra_create_main_activity", false));
        assertTrue(splash.isFinishing());
        // A guest keeps only alert 1.
        assertEquals(List.of(1L), alertIds());
    }

    /** A stored version keeps the user's data and channels; none stored wipes them. */
    @Test
    public void restartWipesOldDataOnlyWithoutStoredVersion() throws Exception {
        // State a restart must keep or restore: a logged-in user, plan 12 kept locally, a copied
        // PDF removed and the user's tag "u2" removed.
        login("volontario");
        ElverexApp.addToLocalPlanIdList(new PlanData(12, 1201));
        File pdf = new File(AppRun.app().getExternalFilesDir(null), "assets/pdf/radar.pdf");
        pdf.delete();
        com.onesignal.OneSignal.deleteTag("u2");
        ElverexApp app = (ElverexApp) AppRun.app();

        // With a version stored, the restart keeps the user, resubscribes p12 for the plan, p_all
        // and u2 for user 2, and copies the removed PDF again.
        app.onCreate();
        assertEquals("volontario@example.com", ElverexApp.getUsername());
        assertEquals(2, ElverexApp.loadUser(app).getUserId());
        assertEquals(List.of("p12", "p_all", "u2"), channels());
        assertTrue(pdf.exists());

        // Clearing preferences removes the stored version, so the next onCreate acts as on a fresh
        // install and wipes user, plans and channels, then stores 33.
        new ElverexPreferences(app).clear();
        app.onCreate();
        assertTrue(ElverexApp.isGuest());
        assertNull(ElverexApp.getPassword());
        assertNull(ElverexApp.loadUser(app));
        assertTrue(ElverexApp.getLocalPlanIdList().isEmpty());
        assertEquals(List.of("p_all"), channels());
        assertEquals(33, new ElverexPreferences(app).getVersionCode());
    }

    /** A stored user goes to the main screen and keeps the alerts of its group. */
    @Test
    public void splashOpensMainForStoredUserWithGroupAlerts() throws Exception {
        login("volontario");
        Activity splash = open(SplashActivity.class);

        // A logged-in user goes to main and keeps alerts 1 and 2.
        assertTrue(next(splash) instanceof MainActivity);
        assertEquals(List.of(1L, 2L), alertIds());
    }

    /** With the server unreachable the splash still goes on. */
    @Test
    public void splashGoesOnWithoutServer() throws Exception {
        // Stopping the server before the splash opens makes every request fail.
        server.stop();
        Activity splash = open(SplashActivity.class);
        assertTrue(next(splash) instanceof LoginRegistrationActivity);
        assertTrue(ElverexApp.getLocalAlerts().isEmpty());
    }

    /** The location refused: the error dialog, and its button closes the splash. */
    @Test
    public void splashClosesWhenLocationRefused() {
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = open(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), List.of(asked.requestedPermissions));

        // One permission granted and one denied is still refused.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permissions_error), message());
        // The splash stays open until the dialog is answered.
        assertFalse(splash.isFinishing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertTrue(ElverexApp.getLocalAlerts().isEmpty());
    }

    /** Image cache files go once the cache date is over a day old, then the date restarts. */
    @Test
    public void splashDropsImageCacheOlderThanADay() throws Exception {
        // The cache date sits under the persistent key "cache-date".
        AndroidStore store = new AndroidStore(AppRun.app());
        File cached = new File(AppRun.app().getCacheDir(), "elverex-cache-dir/image");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        long hour = 3600_000L;
        // 23 hours old, under a day: the file stays and the date is left as it was.
        Date recent = new Date(System.currentTimeMillis() - 23 * hour);
        store.storeObject("cache-date", recent, AndroidStore.StoreType.Persistent);
        open(SplashActivity.class);
        assertTrue(cached.exists());
        assertEquals(recent, store.loadObject("cache-date", AndroidStore.StoreType.Persistent));

        // 25 hours old: the file is deleted and the date reset to now, within the hour checked.
        store.storeObject("cache-date", new Date(System.currentTimeMillis() - 25 * hour), AndroidStore.StoreType.Persistent);
        open(SplashActivity.class);
        assertFalse(cached.exists());
        Date reset = (Date) store.loadObject("cache-date", AndroidStore.StoreType.Persistent);
        assertTrue(System.currentTimeMillis() - reset.getTime() < hour);
    }
}
