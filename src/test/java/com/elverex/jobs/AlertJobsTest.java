/*
 * Drives the alert screens under Robolectric: the alert centre in MainActivity, the list of one
 * plan's alerts in PlanAlertActivity, and AlertDetailActivity with its share sheet and font
 * button. Each test first sets up a login or a downloaded plan through helpers inherited from
 * JobTest. It then opens a screen, polls with AppRun.waitUntil until background requests have
 * filled it, and checks the views, the intents started and what AlertHelper has stored. The
 * private helpers read or pick share-sheet items, build an Alert from JSON, and list the alert ids
 * of one adapter group.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elverex.AppRun;
import com.elverex.R;
import com.elverex.adapter.AlertAdapter;
import com.elverex.api.FetchAlertDetailRequest;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.FamilyContactHelper;
import com.elverex.model.Alert;
import com.elverex.model.FamilyContact;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.AlertDetailActivity;
import com.elverex.ui.FamilyProfileActivity;
import com.elverex.ui.LoginRegistrationActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanAlertActivity;
import com.elverex.ui.PlanAlertDisambiguationActivity;
import com.elverex.ui.PlanDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Alert centre, alerts of a plan, alert detail, share and font size. */
public class AlertJobsTest extends JobTest {

    @Test
    public void alertCentreKeepsTheAlertsAndListsThePlans() throws Exception {
        // A volunteer login comes first, so group alerts addressed to the volunteers' group are
        // kept; downloading version 1201 adds plan 12 and its own alerts.
        login("volontario");
        download(1201);
        MainActivity main = main();
        pick(main, text(R.string.menu_center_alert));
        ViewGroup plans = main.findViewById(R.id.district_container_layout);
        // Rows are added only when the alert request returns, so the count is polled instead of
        // read at once; a single row means only the downloaded plan is listed.
        assertTrue(AppRun.waitUntil(() -> plans.getChildCount() == 1, 10));

        // general 1 and group alerts 2 and 5 (plan 34) from /Allerte, 3 and 4 of plan 12 from its download
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), alertIds());
        // The app-wide badge counts the alerts listed under the app name, 1 and 2; alert 5 is
        // stored but belongs to plan 34, which has no row here.
        assertEquals("2", text(main, R.id.alert_number_elverex_textview));
        View row = plans.getChildAt(0);
        assertEquals("Sesto Fiorentino", text(row, R.id.plan_title_textview));
        assertEquals("Firenze", text(row, R.id.plan_sub_title_textview));
        // The row's count of 2 covers alerts 3 and 4 of plan 12.
        assertEquals("2", text(row, R.id.alert_number_textview));

        // Tapping a plan row starts PlanAlertActivity with that plan's snapshot, whose packet id
        // is 12.
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanAlertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, ((PlanSnapshot) opened.getSerializableExtra(PlanAlertActivity.EXTRA_PLAN_SHAPSHOT)).getPacketId());
        // The app-wide container starts the same screen with the snapshot key present but null,
        // the case in which that screen lists the general alerts under the app name.
        main.findViewById(R.id.container_elverex).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.hasExtra(PlanAlertActivity.EXTRA_PLAN_SHAPSHOT));
        assertNull(opened.getSerializableExtra(PlanAlertActivity.EXTRA_PLAN_SHAPSHOT));
        // With a login in place, the family button opens the profile directly; without one,
        // guestIsAskedToLogInAndServerErrorsStillListThePlans shows that a dialog comes first.
        main.findViewById(R.id.family_profile_button).performClick();
        assertEquals(FamilyProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupAlertsAreKeptOnlyForTheGroupsMembers() throws Exception {
        // The first alert names group 7; the second has a null packet list, and isForPlan(0)
        // accepts such an alert.
        Alert group = alert("{IDAllerta: 9, Titolo: 'Riunione', Testo: 'In sede.', IDGruppo: 7}");
        Alert general = alert("{IDAllerta: 8, Titolo: 'Avviso', Testo: 'Per tutti.', Pacchetti: null}");
        assertTrue(general.isForPlan(0));
        // With nobody logged in, addAlert returns false for the group alert and stores nothing,
        // while the general one is accepted.
        assertFalse(AlertHelper.addAlert(AppRun.app(), group));
        assertTrue(AlertHelper.addAlert(AppRun.app(), general));
        // The plain user is not a member, so the group alert is refused again; after the volunteer
        // login it is kept.
        login("utente");
        assertFalse(AlertHelper.addAlert(AppRun.app(), group));
        login("volontario");
        assertTrue(AlertHelper.addAlert(AppRun.app(), group));
        // Only the two accepted alerts are stored, in id order 8 then 9, so the refused attempts
        // left no trace.
        assertEquals(Arrays.asList(8L, 9L), alertIds());
    }

    @Test
    public void guestIsAskedToLogInAndServerErrorsStillListThePlans() throws Exception {
        // The plan is downloaded while the server runs, then the server is stopped so that the
        // alert centre's request fails.
        download(1201);
        server.stop();
        // even a plan whose stored snapshot is lost
        assertTrue(new File(planFolder(12), "snapshot.dat").delete());
        MainActivity main = main();
        pick(main, text(R.string.menu_center_alert));
        assertTrue(AppRun.waitUntil(() -> main.getString(R.string.network_error).equals(message()), 10));
        // Even after the failure and without the snapshot file, the row for plan 12 is still
        // built.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.district_container_layout)).getChildCount());
        answer(DialogInterface.BUTTON_POSITIVE);

        // As a guest, the family button asks for a login first, and the positive answer starts
        // LoginRegistrationActivity.
        click(main, R.id.family_profile_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegistrationActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void leavingTheAlertCentreBeforeItsAlertsArrive() {
        MainActivity main = main();
        Dialog progress;
        // The stand-in answers nothing while the test holds it.
        synchronized (server) {
            pick(main, text(R.string.menu_center_alert));
            // The progress dialog is captured while the request is still held, before the user
            // leaves for the home page.
            progress = ShadowDialog.getLatestDialog();
            pick(main, text(R.string.menu_home));
        }
        // Once the server is released, its late answer must still close the dialog that was opened
        // for it.
        assertTrue(AppRun.waitUntil(() -> !progress.isShowing(), 10));
    }

    @Test
    public void planAlertsNewestFirstTapMarksReadAndOpens() throws Exception {
        download(1201);
        MainActivity main = main();
        pick(main, text(R.string.menu_center_alert));
        ViewGroup plans = main.findViewById(R.id.district_container_layout);
        assertTrue(AppRun.waitUntil(() -> plans.getChildCount() == 1, 10));
        plans.getChildAt(0).performClick();
        // The activity is built from the intent that the row started, so it gets the same snapshot
        // extra; setup() runs it through to the resumed state.
        ActivityController<PlanAlertActivity> controller = Robolectric.buildActivity(PlanAlertActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PlanAlertActivity screen = controller.get();
        ExpandableListView list = screen.findViewById(R.id.alerts_listview);
        AlertAdapter alerts = (AlertAdapter) list.getExpandableListAdapter();
        // Group 0 holds the unread alerts, newest first: 3 is newer than 4.
        assertEquals(Arrays.asList(3L, 4L), ids(alerts, 0));

        // performItemClick takes flat list positions, so the first child of group 0 is converted
        // from its packed position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, ((Alert) opened.getSerializableExtra(AlertDetailActivity.EXTRA_ALERT)).getAlertId());
        // The tap marks alert 3 as read in storage and sets RESULT_OK on the screen.
        assertTrue(AlertHelper.getAlertById(3).isRead());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Pausing and resuming reloads the lists, so alert 3 moves from group 0 to group 1 while 4
        // stays unread.
        controller.pause().resume();
        assertEquals(Arrays.asList(4L), ids(alerts, 0));
        assertEquals(Arrays.asList(3L), ids(alerts, 1));

        screen.findViewById(R.id.alert_level_textview).performClick();
        assertEquals(PlanAlertDisambiguationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // opened with no snapshot at all: an empty screen
        assertNull(((ExpandableListView) open(PlanAlertActivity.class).findViewById(R.id.alerts_listview)).getExpandableListAdapter());
    }

    @Test
    public void generalAlertsAreListedUnderTheAppName() throws Exception {
        login("volontario");
        MainActivity main = main();
        pick(main, text(R.string.menu_center_alert));
        // The three stored alerts are 1, 2 and 5, the ones this login receives from the server
        // without any downloaded plan.
        assertTrue(AppRun.waitUntil(() -> alertIds().size() == 3, 10));
        main.findViewById(R.id.container_elverex).performClick();
        // next returns the activity started by the container tap, PlanAlertActivity with a null
        // snapshot, so the app name is the title.
        PlanAlertActivity screen = (PlanAlertActivity) next(main);
        assertEquals(screen.getString(R.string.app_name), title(screen));
        // 2 was sent 3 hours ago, 1 five hours ago
        assertEquals(Arrays.asList(2L, 1L), ids((AlertAdapter) ((ExpandableListView) screen.findViewById(R.id.alerts_listview)).getExpandableListAdapter(), 0));
    }

    @Test
    public void alertOpenedByIdIsFetchedShownAndRead() throws Exception {
        download(1201);
        // push creates a new alert for plan 12 on the server only, so nothing is stored under its
        // id yet.
        long id = server.push(12, "Frana in via Roma", "Strada chiusa per frana.");
        assertNull(AlertHelper.getAlertById(id));
        // Only the id is given, so the screen has to fetch the alert before its title can be
        // shown.
        AlertDetailActivity screen = open(AlertDetailActivity.class, new Intent().putExtra(AlertDetailActivity.EXTRA_ALERT_ID, id));
        TextView title = screen.findViewById(R.id.title_textview);
        assertTrue(AppRun.waitUntil(() -> "Frana in via Roma".equals(title.getText().toString()), 10));

        // This alert's title is in the primary colour; groupAlertTitleIsRedUnderTheDistrictName
        // shows red for a group alert.
        assertEquals(ContextCompat.getColor(screen, R.color.colorPrimary), title.getCurrentTextColor());
        assertEquals("Strada chiusa per frana.", text(screen, R.id.description_textview));
        // The expected date is formatted at test time, so the check would fail if the test crossed
        // midnight.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        assertTrue(text(screen, R.id.alert_update_textview).startsWith(screen.getString(R.string.last_update_s, "")));
        assertTrue(text(screen, R.id.alert_update_textview).contains(today + " ore "));
        assertEquals(screen.getString(R.string.app_name), title(screen));
        // Fetching the alert also stores it, already marked as read.
        assertTrue(AlertHelper.getAlertById(id).isRead());

        // a general alert, which no plan's info holds: the screen stays empty
        AlertDetailActivity general = open(AlertDetailActivity.class, new Intent().putExtra(AlertDetailActivity.EXTRA_ALERT_ID, 1L));
        // No title ever arrives for alert 1, so the test waits for the progress bar to be hidden
        // instead.
        assertTrue(AppRun.waitUntil(() -> general.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 10));
        assertEquals("", text(general, R.id.title_textview));
    }

    @Test
    public void groupAlertTitleIsRedUnderTheDistrictName() throws Exception {
        login("volontario");
        // Both the alert and the snapshot are fetched directly with call(), so no download or
        // stored state is involved.
        Alert group = call(new FetchAlertDetailRequest(2));
        PlanSnapshot snapshot = call(new FetchSingleSnapshotPlanRequest(1201));
        AlertDetailActivity screen = open(AlertDetailActivity.class, new Intent()
                .putExtra(AlertDetailActivity.EXTRA_ALERT, group).putExtra(AlertDetailActivity.EXTRA_PLAN_SNAPSHOT, snapshot));
        assertEquals("Convocazione volontari", text(screen, R.id.title_textview));
        assertEquals(ContextCompat.getColor(screen, R.color.red), ((TextView) screen.findViewById(R.id.title_textview)).getCurrentTextColor());
        // The screen title is the district of the snapshot that was passed in, not the app name.
        assertEquals("Sesto Fiorentino", title(screen));
    }

    @Test
    public void alertIsSharedByMailAndSmsToTheFamilyAndTheFontGrows() throws Exception {
        login("utente");
        // Two family contacts with phone numbers; both numbers must appear in the SMS address, in
        // the order they were added.
        FamilyContactHelper.addContactToUser(AppRun.app(), new FamilyContact("Anna", "", "3331112222"));
        FamilyContactHelper.addContactToUser(AppRun.app(), new FamilyContact("Luca", "", "3334445555"));
        download(1201);
        // Alert 3 comes from the plan download that was just done.
        AlertDetailActivity screen = open(AlertDetailActivity.class, new Intent()
                .putExtra(AlertDetailActivity.EXTRA_ALERT, AlertHelper.getAlertById(3)));
        TextView description = screen.findViewById(R.id.description_textview);
        // A single tap takes the description from its starting size to text_medium.
        screen.findViewById(R.id.footer_font_button).performClick();
        assertEquals(screen.getResources().getDimension(R.dimen.text_medium), description.getTextSize(), 0.01);

        // Here the sheet offers SMS; in whatsAppWhenInstalledPlanTextAndFontCycle the middle item
        // is instead the installed messaging app.
        assertEquals(Arrays.asList("E-mail", "SMS", "Twitter"), share(screen, null));
        share(screen, "E-mail");
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body begins with a fixed header, then the district, the alert title and its
        // text, each separated by a blank line.
        assertTrue(text, text.startsWith("Allerta da Elverex\n\nComune di Sesto Fiorentino\n\nAllerta gialla idraulica\nLivello del torrente Rimaggio in aumento."));
        share(screen, "SMS");
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The SMS goes to both numbers joined by ';' and carries exactly the mail text.
        assertEquals("smsto:3331112222;3334445555", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }

    @Test
    public void whatsAppWhenInstalledPlanTextAndFontCycle() throws Exception {
        // A package is registered that handles ACTION_SEND for text/plain, so the share sheet can
        // find it.
        AppRun.install("com.whatsapp", "com.whatsapp.Share", Intent.ACTION_SEND, "text/plain");
        download(1201);
        PlanDetailActivity screen = open(PlanDetailActivity.class, new Intent().putExtra(PlanDetailActivity.EXTRA_PLAN_ID, 12L));

        assertEquals(Arrays.asList("E-mail", "WhatsApp", "Twitter"), share(screen, null));
        share(screen, "WhatsApp");
        Intent whatsapp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // On the plan screen the shared text is the plan's share string filled with the district
        // name.
        assertEquals(screen.getString(R.string.share_text_plan, "Sesto Fiorentino"), whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        share(screen, "Twitter");
        // Picking the third item on this screen starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        TextView description = screen.findViewById(R.id.description_textview);
        List<Float> sizes = new ArrayList<>();
        // Three taps cycle medium, high, then back to small, so the size wraps around after the
        // largest one.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.footer_font_button).performClick();
            sizes.add(description.getTextSize());
        }
        assertEquals(Arrays.asList(screen.getResources().getDimension(R.dimen.text_medium), screen.getResources().getDimension(R.dimen.text_high),
                screen.getResources().getDimension(R.dimen.text_small)), sizes);
    }

    /** Opens the share sheet and picks the item with that title; with null, only the titles shown. */
    private static List<String> share(Activity screen, String item) {
        // The tap opens the sheet as the latest dialog, and its items are read from the GridView
        // inside that dialog's window.
        click(screen, R.id.footer_share_textview);
        GridView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof GridView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, and its title is both what gets returned and what
            // is matched against item.
            String title = String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle());
            titles.add(title);
            // The loop goes on after a match, so the full list of titles is still returned.
            if (title.equals(item)) {
                items.performItemClick(null, i, i);
                idle();
            }
        }
        // When nothing was picked, the sheet is dismissed so that no open dialog is left over for
        // the next call.
        if (item == null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return titles;
    }

    /**
     * org.json accepts the unquoted keys and single-quoted strings used by the callers.
     */
    private static Alert alert(String json) throws Exception {
        Alert alert = new Alert();
        alert.fillFromJson(new JSONObject(json));
        return alert;
    }

    /**
     * Returns the ids of one group of the adapter in display order; the order is what the tests
     * compare.
     */
    private static List<Long> ids(AlertAdapter alerts, int group) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < alerts.getChildrenCount(group); i++) {
            ids.add(alerts.getChild(group, i).getAlertId());
        }
        return ids;
    }
}
