package com.elverex.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elverex.AppRun;
import com.elverex.R;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.api.LoginRequest;
import com.elverex.helper.ProfileHelper;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.User;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.onesignal.OneSignal;

import obtalor.com.blowfish.Blowfish;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.backend.StandInServer;

/**
 * The stand-in backend, mounted storage and the location permission for each job test, and what a user does on a screen:
 * typing, clicking, answering a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        AppRun.mountStorage();
        // The splash lets no one further without the location permission.
        AppRun.grantLocation();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The user logs in as the login screen does: the user kept and the channel subscribed. */
    static User signIn(String name) {
        User[] user = new User[1];
        LoginRequest request = new LoginRequest(name + "@example.com", name + "123");
        request.setOnFinishListener((u, cached) -> ProfileHelper.login(AppRun.app(), user[0] = u));
        Blowfish.start(request);
        assertTrue(AppRun.waitUntil(() -> user[0] != null, 10));
        return user[0];
    }

    /** The plan of this version downloaded as the snapshot screen does it, success confirmed. */
    static void download(long versionId) {
        PlanSnapshot[] snapshot = new PlanSnapshot[1];
        FetchSingleSnapshotPlanRequest request = new FetchSingleSnapshotPlanRequest(versionId);
        request.setOnFinishListener((s, cached) -> snapshot[0] = s);
        Blowfish.start(request);
        assertTrue(AppRun.waitUntil(() -> snapshot[0] != null, 10));
        Intent intent = new Intent(AppRun.app(), PlanSnapshotDetailActivity.class).putExtra(PlanSnapshotDetailActivity.EXTRA_PLAN_SHAPSHOT, snapshot[0]);
        Activity screen = Robolectric.buildActivity(PlanSnapshotDetailActivity.class, intent).setup().get();
        click(screen, R.id.download_button);
        assertTrue(AppRun.waitUntil(() -> screen.getString(R.string.plan_detail_download_succes).equals(dialog(0)), 30));
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(AppRun.app(), type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The message of the newest dialog, once one shows within 10 s; null if none does. */
    static String dialog() {
        return dialog(10);
    }

    static String dialog(int seconds) {
        AppRun.waitUntil(() -> showing() != null, seconds);
        return showing() == null ? null : String.valueOf(shadowOf(showing()).getMessage());
    }

    /** The newest dialog showing, progress dialogs aside. */
    static AlertDialog showing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : dialog;
    }

    /** Presses a button of the dialog showing, e.g. AlertDialog.BUTTON_POSITIVE. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(int id) {
        return AppRun.app().getString(id);
    }

    /** The OneSignal channels this device is subscribed to. */
    static List<String> channels() {
        List<String> keys = new ArrayList<String>();
        OneSignal.getTags((JSONObject tags) -> tags.keys().forEachRemaining(keys::add));
        return keys;
    }
}
