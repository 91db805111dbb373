package com.elverex.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.api.LoginRequest;
import com.elverex.helper.ProfileHelper;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.User;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import it.app3.android.log.Log;
import it.app3.android.ut.adapter.AbstractDto;
import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.Request;
import standin.backend.StandInServer;

/**
 * What the jobs of alerts, push and the information screens start from: the stand-in backend, a
 * device with storage and a location, a user who logs in and downloads plans, and the main screen
 * with its drawer. Static state that the app keeps between screens starts empty.
 */
abstract class AppJobs {

    StandInServer server;

    @Before
    public void startDevice() throws IOException {
        ElverexApp.setCurrentActivity(null);
        ElverexApp.setInForeground(false);
        ElverexApp.setMainActivity(null);
        AppRun.mountStorage();
        AppRun.grantLocation();
        AppRun.setLocation(43.82, 11.19);
        new ElverexPreferences(AppRun.app()).setBooleanValue(ElverexPreferences.CONDITIONS_AND_TERMS_KEY, true);
        server = AppRun.startServer();
        // as the main screen does on a device where the app has run before
        ElverexApp.getDownloadManagerInstance(AppRun.app());
        // FileProvider keeps the folders it found first, those of an earlier test
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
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
    static User login(String name) {
        User user = call(new LoginRequest(name + "@example.com", name + "123"));
        assertNotNull(user);
        ProfileHelper.login(AppRun.app(), user);
        return user;
    }

    /** Downloads a plan version from its snapshot screen, as the user does from the search. */
    static void download(long versionId) {
        PlanSnapshot snapshot = call(new FetchSingleSnapshotPlanRequest(versionId));
        Activity screen = Robolectric.buildActivity(PlanSnapshotDetailActivity.class, new Intent(AppRun.app(), PlanSnapshotDetailActivity.class)
                .putExtra(PlanSnapshotDetailActivity.EXTRA_PLAN_SHAPSHOT, snapshot)).setup().get();
        screen.findViewById(R.id.download_button).performClick();
        assertTrue(AppRun.waitUntil(() -> screen.getString(R.string.plan_detail_download_succes).equals(message()), 30));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /** The main screen, once the device has a location fix. */
    static MainActivity main() {
        return main(new Intent(AppRun.app(), MainActivity.class));
    }

    static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.setLocation(43.82, 11.19);
        idle();
        return main;
    }

    /** Opens the drawer item with that title. */
    static void drawer(MainActivity main, int title) {
        ListView menu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof AbstractDto && ((com.elverex.model.MenuItem) ((AbstractDto<?>) item).getItem()).getTitle().equals(main.getString(title))) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + main.getString(title));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on screen, or null. */
    static String message() {
        AlertDialog dialog = dialog();
        return dialog != null ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The last shown dialog with a message that is still on screen. */
    private static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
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
