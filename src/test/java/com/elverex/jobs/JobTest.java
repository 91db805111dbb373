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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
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
import com.elverex.model.Alert;
import com.elverex.model.MenuItem;
import com.elverex.model.User;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.onesignal.OneSignal;

import it.app3.android.log.Log;
import it.app3.android.maps.markers.MapMarker;
import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.helper.LocationHelper;
import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.backend.StandInServer;

/**
 * What every job test starts from: the stand-in backend, a device with storage, the location
 * permission (a fix comes with main()) and the terms accepted, and the app's process-wide state
 * as on a fresh start. Then what the user does on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StandInServer server;

    @Before
    public void startDevice() throws Exception {
        server = AppRun.startServer();
        AppRun.mountStorage();
        // The splash lets no one further without the location permission.
        AppRun.grantLocation();
        new ElverexPreferences(AppRun.app()).setBooleanValue(ElverexPreferences.CONDITIONS_AND_TERMS_KEY, true);
        // Kept across the tests of a JVM: the screens, the download manager with the first test's
        // storage folder, the location helper with the last fix, FileProvider's first folders.
        ElverexApp.setCurrentActivity(null);
        ElverexApp.setMainActivity(null);
        ElverexApp.setInForeground(false);
        ReflectionHelpers.setStaticField(ElverexApp.class, "mDownloadManager", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // as the main screen does on a device where the app has run before (the snapshot screen
        // takes it while its context is not yet attached)
        manager();
        // What Android does for an app that targets SDK 24 or later: a file:// Uri handed to
        // another app throws.
        StrictMode.enableDeathOnFileUriExposure();
    }

    @After
    public void stopDevice() {
        StrictMode.disableDeathOnFileUriExposure();
        server.stop();
        // ElverexApp adds its console appender on every start.
        Log.getAppenders().clear();
    }

    /** Runs a request of the app and returns its result, or null when it ended in an error. */
    static <T> T call(Request<T> request) {
        Object[] result = new Object[2];
        request.setOnFinishListener((response, cached) -> { result[0] = response; result[1] = true; });
        request.setOnErrorListener(error -> result[1] = false);
        Blowfish.start(request);
        assertTrue(AppRun.waitUntil(() -> result[1] != null, 10));
        @SuppressWarnings("unchecked") T response = (T) result[0];
        return response;
    }

    /** Logs in as the login screen does: the user's login is name@example.com, the password name123. */
    static void login(String name) {
        User user = call(new LoginRequest(name + "@example.com", name + "123"));
        assertNotNull(user);
        ProfileHelper.login(AppRun.app(), user);
    }

    /** Downloads a plan version from its snapshot screen, as the user does from the search. */
    static void download(long versionId) {
        Intent intent = new Intent().putExtra(PlanSnapshotDetailActivity.EXTRA_PLAN_SHAPSHOT, call(new FetchSingleSnapshotPlanRequest(versionId)));
        Activity screen = open(PlanSnapshotDetailActivity.class, intent);
        click(screen, R.id.download_button);
        assertTrue(AppRun.waitUntil(() -> screen.getString(R.string.plan_detail_download_succes).equals(message()), 30));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    static DownloadManager manager() {
        return ElverexApp.getDownloadManagerInstance(AppRun.app());
    }

    static File planFolder(long packetId) {
        return new File(manager().getPlanFolderPath(packetId));
    }

    /** The OneSignal channels this device is subscribed to, sorted. */
    static List<String> channels() {
        List<String> keys = new ArrayList<>();
        OneSignal.getTags((JSONObject tags) -> tags.keys().forEachRemaining(keys::add));
        Collections.sort(keys);
        return keys;
    }

    /** The ids of the alerts the app keeps, sorted. */
    static List<Long> alertIds() {
        List<Long> ids = new ArrayList<>();
        for (Alert alert : ElverexApp.getLocalAlerts()) {
            ids.add(alert.getAlertId());
        }
        Collections.sort(ids);
        return ids;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /** The screen, started with that intent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(AppRun.app(), type)).setup().get();
    }

    /** The main screen, then a location fix at Sesto Fiorentino (open(MainActivity.class): none). */
    static MainActivity main() {
        return main(new Intent());
    }

    static MainActivity main(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        AppRun.setLocation(43.82, 11.19);
        idle();
        return main;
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

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The main screen's fragment, once it is of that type and has its view. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        return await(() -> type.isInstance(shown(main)) && shown(main).getView() != null ? type.cast(shown(main)) : null, 15);
    }

    static View page(ViewPager pages, int index) {
        return ((Fragment) ((it.app3.android.ut.adapter.FragmentPagerAdapter) pages.getAdapter()).getItem(index)).getView();
    }

    /** The titles of the drawer's rows. */
    static List<String> drawer(MainActivity main) {
        ListView list = main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            @SuppressWarnings("unchecked") AbstractDto<MenuItem> row = (AbstractDto<MenuItem>) list.getItemAtPosition(i);
            titles.add(row.getItem().getTitle());
        }
        return titles;
    }

    /** The user picks the drawer's row with that title. */
    static void pick(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.left_drawer);
        int row = drawer(main).indexOf(title) + list.getHeaderViewsCount();
        assertTrue("no drawer row " + title, row >= list.getHeaderViewsCount());
        list.performItemClick(null, row, row);
        idle();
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

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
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

    /** The newest dialog still showing, progress dialogs aside; null if none. */
    static AlertDialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The dialog showing, once one shows within 30 s; null if none does. */
    static AlertDialog dialog() {
        AppRun.waitUntil(() -> showing() != null, 30);
        return showing();
    }

    /** The message of the dialog showing, once one shows; null if none does. */
    static String message() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The user answers the dialog that shows with that button, e.g. AlertDialog.BUTTON_POSITIVE. */
    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The dialog that the action shows at once, or null. */
    static Dialog newDialogAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : after;
    }

    /** A string of the app. */
    static String text(int id) {
        return AppRun.app().getString(id);
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    /** The title that the screen's toolbar shows. */
    static String title(Activity screen) {
        return text(find(screen.findViewById(R.id.toolbar), v -> v instanceof TextView));
    }

    /** The first view under root that matches. */
    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return (V) found;
                }
            }
        }
        return null;
    }
}
