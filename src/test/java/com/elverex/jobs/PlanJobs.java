package com.elverex.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.api.LoginRequest;
import com.elverex.download.DownloadManager;
import com.elverex.helper.AndroidMap;
import com.elverex.helper.ProfileHelper;
import com.elverex.map.PlanSnapshotMarker;
import com.elverex.model.MenuItem;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.User;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.onesignal.OneSignal;

import it.app3.android.maps.markers.MapMarker;
import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.helper.LocationHelper;
import obtalor.com.blowfish.Blowfish;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.backend.StandInServer;

/**
 * What the plan job tests share: the stand-in backend, a device with storage, the location
 * permission and the terms accepted, the app's process-wide state reset for each test, and the
 * user's gestures.
 */
abstract class PlanJobs {
    protected StandInServer server;

    @Before
    public void startDevice() throws Exception {
        server = AppRun.startServer();
        // Kept across the tests of a JVM: the download manager holds the first test's storage
        // folder, the location helper the last fix.
        clear(ElverexApp.class, "mDownloadManager");
        clear(LocationHelper.class, "instance");
        AppRun.mountStorage();
        manager();
        AppRun.grantLocation();
        new ElverexPreferences(AppRun.app()).setBooleanValue(ElverexPreferences.CONDITIONS_AND_TERMS_KEY, true);
        // What Android does for an app that targets SDK 24 or later: a file:// Uri handed to
        // another app throws.
        StrictMode.enableDeathOnFileUriExposure();
    }

    @After
    public void stopServer() {
        StrictMode.disableDeathOnFileUriExposure();
        server.stop();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static DownloadManager manager() {
        return ElverexApp.getDownloadManagerInstance(AppRun.app());
    }

    static File planFolder(long packetId) {
        return new File(manager().getPlanFolderPath(packetId));
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        return await(() -> type.isInstance(shown(main)) && shown(main).getView() != null ? type.cast(shown(main)) : null, 15);
    }

    /** The value once it is not null, within the seconds given. */
    @SuppressWarnings("unchecked")
    static <T> T await(Supplier<T> value, int seconds) {
        Object[] got = new Object[1];
        AppRun.waitUntil(() -> (got[0] = value.get()) != null, seconds);
        assertNotNull("nothing within " + seconds + " s", got[0]);
        return (T) got[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog that shows, other than a progress dialog. */
    static AlertDialog dialog() {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
        }, 15);
    }

    static View page(ViewPager pages, int index) {
        return ((Fragment) ((it.app3.android.ut.adapter.FragmentPagerAdapter) pages.getAdapter()).getItem(index)).getView();
    }

    static AndroidMap map(Fragment aroundMe) {
        return (AndroidMap) aroundMe.getChildFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
    }

    static List<MapMarker> markers(Fragment aroundMe) {
        return map(aroundMe).getMarkersManager().getMapMarkers();
    }

    static List<Long> packets(List<MapMarker> markers) {
        List<Long> packets = new ArrayList<>();
        for (MapMarker marker : markers) {
            if (marker instanceof PlanSnapshotMarker) {
                packets.add(((PlanSnapshotMarker) marker).getPlanSnapshot().getPacketId());
            }
        }
        return packets;
    }

    /** The dialog that the action shows at once , or null. */
    static android.app.Dialog newDialogAfter(Runnable action) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        android.app.Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : after;
    }

    static CharSequence message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }

    /** The user answers the dialog that shows with that button. */
    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The screen that the activity started. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Activity screen = AppRun.next(from, 10);
        assertNotNull("no screen started", screen);
        return screen;
    }

    /** The screen has finished: its result goes back to the one that started it. */
    static void back(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The title that the screen's toolbar shows (its first child). */
    static String title(Activity screen) {
        return text(((android.view.ViewGroup) screen.findViewById(R.id.toolbar)).getChildAt(0));
    }

    static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    static void click(AdapterView<?> list, int position) {
        AppRun.waitUntil(() -> list.getChildAt(position) != null, 5);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A tap at that point of the view, as a finger goes down and up. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The user taps the marker, then the balloon that opens above it. */
    static void tapBalloon(AndroidMap map, MapMarker marker) {
        android.graphics.Point at = map.getMap().getProjection().toScreenLocation(marker.getMarker().getPosition());
        int height = marker.getIconBitmap().getHeight();
        tap(map.getView(), at.x, at.y - height / 2f);
        tap(map.getView(), at.x, at.y - height - 4);
    }

    /** The titles of the drawer's items. */
    static List<String> drawer(MainActivity main) {
        ListView list = main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            titles.add(((AbstractDto<MenuItem>) list.getItemAtPosition(i)).getItem().getTitle());
        }
        return titles;
    }

    /** The user picks that item of the drawer. */
    static void pick(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.left_drawer);
        click(list, drawer(main).indexOf(title) + list.getHeaderViewsCount());
    }

    static JSONObject tags() {
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(json -> tags[0] = json);
        return tags[0];
    }

    static PlanSnapshot snapshot(long versionId) {
        PlanSnapshot[] got = new PlanSnapshot[1];
        FetchSingleSnapshotPlanRequest request = new FetchSingleSnapshotPlanRequest(versionId);
        request.setOnFinishListener((snapshot, cached) -> got[0] = snapshot);
        Blowfish.start(request);
        return await(() -> got[0], 10);
    }

    /** Downloads the plan of that version as the user does on its snapshot screen (J10). */
    static void download(long versionId) {
        Intent intent = new Intent(AppRun.app(), PlanSnapshotDetailActivity.class).putExtra("PLAN_SHAPSHOT", snapshot(versionId));
        Activity screen = Robolectric.buildActivity(PlanSnapshotDetailActivity.class, intent).setup().get();
        screen.findViewById(R.id.download_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** The user logs in as the login screen does it (J04). */
    static void login(String email, String password) {
        User[] got = new User[1];
        LoginRequest request = new LoginRequest(email, password);
        request.setOnFinishListener((user, cached) -> got[0] = user);
        Blowfish.start(request);
        ProfileHelper.login(AppRun.app(), await(() -> got[0], 10));
    }
}
