/*
 * Exercises push alerts on both ends: receiving them through OneSignal.deliver and OneSignal.open,
 * and sending them from the push screen as the "pusher" user. server.push creates an alert and
 * returns its id, which push wraps as the "id" field of the notification's JSON data. In these
 * tests a null result from deliver goes with the alert being shown as a dialog inside the app, a
 * non-null one with a system notification posted under the alert id. Taps route by what is on
 * screen: main is started with id and title, a dialog is shown in main, or the alert detail is
 * opened.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.elverex.AppRun;
import com.elverex.R;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.NotificationHelper;
import com.elverex.push.NotificationServiceExtension;
import com.elverex.ui.AlertDetailActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PdfActivity;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Receiving a push alert, sending one. */
public class PushJobsTest extends JobTest {

    /**
     * With a plan downloaded and main in front, the push is consumed in the app: the alert is
     * fetched and stored, and its dialog leads to the alert detail.
     */
    @Test
    public void pushInTheForegroundKeepsTheAlertAndOffersToReadIt() throws Exception {
        download(1201);
        MainActivity main = main();
        // The returned id is the alert's id on the server and becomes the push's data id.
        long id = server.push(12, "Evacuazione", "Evacuare il piano terra.");
        // The dialog shows the push title, while the stored alert holds the server's text.
        assertNull(OneSignal.deliver(push("Evacuazione in corso", id)));
        assertTrue(AppRun.waitUntil(() -> "Evacuazione in corso".equals(message()), 10));
        assertEquals("Evacuare il piano terra.", AlertHelper.getAlertById(id).getText());

        answer(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra(AlertDetailActivity.EXTRA_ALERT_ID, 0));
    }

    /**
     * No activity is opened here, so delivery returns the notification and a system notification
     * is posted instead of a dialog.
     */
    @Test
    public void pushInTheBackgroundIsNotifiedOnAChannelThatOpensTheMainScreen() throws Exception {
        long id = server.push(12, "Evacuazione", "Evacuare il piano terra.");
        assertNotNull(OneSignal.deliver(push("Evacuazione in corso", id)));
        NotificationManager manager = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the alert id cast to int.
        assertTrue(AppRun.waitUntil(() -> shadowOf(manager).getNotification((int) id) != null, 10));
        assertNotNull(AlertHelper.getAlertById(id));
        // the thread that fetched the alert has ended
        assertTrue(AppRun.waitUntil(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(NotificationServiceExtension.class.getName())), 10));

        Notification notification = shadowOf(manager).getNotification((int) id);
        // The channel the notification names must exist in the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Evacuazione in corso", shadowOf(notification).getContentText());
        // The intent the tap's PendingIntent was built from.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Opening main with the tap intent shows the alert's dialog at once, and its button opens
        // the detail of that id.
        MainActivity main = main(tap);
        assertEquals("Evacuazione in corso", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(id, shadowOf(main).getNextStartedActivity().getLongExtra(AlertDetailActivity.EXTRA_ALERT_ID, 0));
    }

    /**
     * What a tap starts depends on the push data and on the screen in front.
     */
    @Test
    public void tapOpensTheMainScreenTheDialogOrTheAlert() throws Exception {
        // a push with no data opens nothing
        OneSignal.open(new OSNotification("Avviso", null));
        // Without data nothing is started.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        OneSignal.open(push("Evacuazione in corso", 7));
        Intent started = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getLongExtra(NotificationHelper.ID_ALERT_KEY, 0));
        assertEquals("Evacuazione in corso", started.getStringExtra(NotificationHelper.MESSAGE_KEY));
        // Only the NEW_TASK bit is tested, since other flags may be set too.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With main in front, the tap shows the dialog in main; idle lets it appear.
        MainActivity main = main();
        OneSignal.open(push("Argine rotto", 8));
        idle();
        assertEquals("Argine rotto", message());

        // With another screen in front, the tap opens the alert detail from that screen and main
        // starts nothing.
        PdfActivity other = open(PdfActivity.class, new Intent().putExtra(PdfActivity.EXTRA_PDF_FILE, "radar.pdf"));
        OneSignal.open(push("Argine rotto", 8));
        Intent opened = shadowOf(other).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(8, opened.getLongExtra(AlertDetailActivity.EXTRA_ALERT_ID, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The pusher's plan list fills the spinner from the server, one plan here.
     */
    @Test
    public void pusherSendsToAPlanOfTheSpinner() throws Exception {
        login("pusher");
        MainActivity main = main();
        pick(main, text(R.string.menu_push));
        Spinner plans = main.findViewById(R.id.plant_spinner);
        assertTrue(AppRun.waitUntil(() -> plans.getCount() == 1, 10));
        assertEquals("Sesto Fiorentino", plans.getSelectedItem().toString());

        type(main, R.id.message_edittext, "Scuole chiuse domani.");
        // This first click has no title yet.
        main.findViewById(R.id.send_button).performClick();
        type(main, R.id.title_edittext, "Scuole chiuse");
        main.findViewById(R.id.send_button).performClick();
        assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10));
        assertEquals(main.getString(R.string.push_success_message), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> alerts = server.alerts();
        // the click without a title sent nothing
        assertEquals(7, alerts.size());
        assertEquals("Scuole chiuse", alerts.get(6).get("Titolo"));
        assertEquals("Scuole chiuse domani.", alerts.get(6).get("Testo"));
        // The plan chosen in the spinner is sent as a list of ids, "[12]".
        assertEquals("[12]", alerts.get(6).get("Pacchetti"));
    }

    /**
     * Sending and leaving the push screen at once must not lose the alert.
     */
    @Test
    public void leavingRightAfterSendingStillSends() {
        login("pusher");
        MainActivity main = main();
        pick(main, text(R.string.menu_push));
        Spinner plans = main.findViewById(R.id.plant_spinner);
        assertTrue(AppRun.waitUntil(() -> plans.getCount() == 1, 10));
        type(main, R.id.title_edittext, "Scuole chiuse");
        type(main, R.id.message_edittext, "Scuole chiuse domani.");
        // The stand-in answers nothing while the test holds it.
        synchronized (server) {
            // Both the click and the move to home happen while server is held, so the request is
            // still open when the screen is left.
            main.findViewById(R.id.send_button).performClick();
            pick(main, text(R.string.menu_home));
        }
        // Once released, server receives the alert, the seventh.
        assertTrue(AppRun.waitUntil(() -> server.alerts().size() == 7, 10));
        AppRun.pass(1);
    }

    @Test
    public void failedSendShowsTheFailureMessage() throws Exception {
        login("pusher");
        MainActivity main = main();
        pick(main, text(R.string.menu_push));
        Spinner plans = main.findViewById(R.id.plant_spinner);
        assertTrue(AppRun.waitUntil(() -> plans.getCount() == 1, 10));
        server.stop();
        type(main, R.id.title_edittext, "Scuole chiuse");
        type(main, R.id.message_edittext, "Scuole chiuse domani.");
        main.findViewById(R.id.send_button).performClick();
        assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10));
        assertEquals(main.getString(R.string.push_failure_message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a push with the given title and data {"id": alertId}.
     */
    private static OSNotification push(String title, long alertId) throws Exception {
        return new OSNotification(title, new JSONObject().put("id", alertId));
    }
}
