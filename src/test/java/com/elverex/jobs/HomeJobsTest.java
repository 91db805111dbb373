/*
 * Robolectric job tests for the main screen's home. With no local plans, the home shows nearby
 * plans in a horizontal list and on a map, and either leads to a preview or to the find screen.
 * With downloaded plans, the home shows a pager with one page per plan, whose warnings, alerts and
 * last update are checked. On resume the pager drops a plan the server withdrew and flags a new
 * version. Other tests cover the wait for a location fix, leaving the home before the fix, and
 * leaving before the plan check ends. day and icons turn a day offset and a warnings row into the
 * strings and resource ids the pages are compared with.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanAlertActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.elverex.ui.fragment.AlertFragment;
import com.elverex.ui.fragment.AroundMeHomeFragment;
import com.elverex.ui.fragment.FindFragment;
import com.elverex.ui.fragment.PlanInfoPagerFragment;
import com.elverex.ui.fragment.RadarFragment;
import com.elverex.ui.fragment.TwitterNewsFragment;
import com.elverex.ui.widget.ToolBar;


import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Home with no plans and home pager, then the rules they rest on. */
public class HomeJobsTest extends JobTest {

    @Test
    public void homeWithNoPlansShowsNearbyPlans() throws Exception {
        // main() puts the fix at Sesto Fiorentino, so Sesto (12) comes before Prato (34). This is
        // the reverse of the order FindJobsTest sees near Prato.
        MainActivity main = main();
        AroundMeHomeFragment home = shown(main, AroundMeHomeFragment.class);

        TwoWayView list = home.getView().findViewById(R.id.horizontal_listview);
        // TwoWayView fills its rows after the nearby request answers, so the count is awaited.
        await(() -> list.getCount() == 2 ? list : null, 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Piano di protezione civile di Sesto Fiorentino", "Piano di protezione civile di Prato"),
                Arrays.asList(text(list.getChildAt(0), R.id.snapshot_title_textview), text(list.getChildAt(1), R.id.snapshot_title_textview)));
        assertEquals(Arrays.asList(12L, 34L), packets(markers(home)));

        click(list, 1);
        Activity preview = next(main);
        assertTrue(preview instanceof PlanSnapshotDetailActivity);
        assertEquals("Prato", text(preview, R.id.plan_title_textview));
        // The preview is started for a result, with request code 297.
        assertEquals(297, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // The view-all link replaces the home with the find screen.
        home.getView().findViewById(R.id.view_all_textview).performClick();
        shown(main, FindFragment.class);
    }

    @Test
    public void homePagerShowsEachLocalPlan() throws Exception {
        // Versions 1201 and 3401 give packets 12 and 34, Sesto Fiorentino and Prato.
        download(1201);
        download(3401);
        // The controller is built here instead of through main() so that the same activity can be
        // paused and resumed later.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        ViewPager pages = shown(main, PlanInfoPagerFragment.class).getView().findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(drawer(main).containsAll(Arrays.asList("Sesto Fiorentino", "Prato")));

        View sesto = page(pages, 0);
        assertEquals("Sesto Fiorentino", text(sesto, R.id.plan_title_textview));
        assertEquals("Firenze", text(sesto, R.id.plan_sub_title_textview));
        ImageView image = sesto.findViewById(R.id.plan_snapshot_imageview);
        // Waits until the image is no longer the drawable created from image_sample, meaning the
        // plan's own image has loaded.
        await(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.image_sample ? image : null, 10);
        ViewGroup warnings = sesto.findViewById(R.id.warnings_container_layout);
        // The first warnings row is dated today, in the form day(0) produces.
        assertEquals(day(0), text(warnings.getChildAt(0), R.id.warning_date_textview));
        // icons lists the row's circles in layout order, so the order of the resource ids matters.
        assertEquals(Arrays.asList(R.drawable.ic_warning_idrogeologico_yellow, R.drawable.ic_landslide_green, R.drawable.ic_rainfall_light_blue), icons(warnings.getChildAt(0)));
        assertEquals(day(1), text(warnings.getChildAt(1), R.id.warning_date_textview));
        assertEquals(Arrays.asList(R.drawable.ic_warning_idrogeologico_orange, R.drawable.ic_storm_yellow), icons(warnings.getChildAt(1)));
        ViewGroup alerts = sesto.findViewById(R.id.alerts_container_layout);
        assertEquals(2, alerts.getChildCount());
        // Each alert starts with two two-digit numbers split by a slash, then a colon and the
        // alert text.
        assertTrue(text(alerts.getChildAt(0)).matches("\\d\\d/\\d\\d: Livello del torrente Rimaggio in aumento\\."));
        assertTrue(text(alerts.getChildAt(1)).matches("\\d\\d/\\d\\d: I sottopassi restano chiusi fino a nuovo avviso\\."));
        assertTrue(text(sesto, R.id.last_update_textview).startsWith("Ultimo aggiornamento: "));
        // The last update shown must contain today's date in the form dd/MM/yyyy.
        assertTrue(text(sesto, R.id.last_update_textview).contains(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime())));

        // The user comes back to the app after Prato withdrew its plan and Sesto published a new one.
        server.withdraw(34);
        // The server now lists packet 34 as withdrawn and packet 12 as having a newer version.
        // Pausing and resuming makes the app check again.
        server.publishNewVersion(12);
        app.pause().resume();
        // After the check the pager keeps only Sesto's page.
        await(() -> pages.getAdapter().getCount() == 1 ? pages : null, 10);
        assertFalse(drawer(main).contains("Prato"));
        // A withdrawn plan loses its folder and its OneSignal channel, p followed by its packet
        // id.
        assertFalse(planFolder(34).exists());
        assertFalse(channels().contains("p34"));
        View updateIcon = page(pages, 0).findViewById(R.id.update_plan_imageview);
        await(() -> updateIcon.getVisibility() == View.VISIBLE ? updateIcon : null, 10);

        ToolBar toolBar = main.findViewById(R.id.toolbar);
        View badge = toolBar.getMenu().findItem(R.id.menu_alerts).getActionView();
        // The alerts badge on the toolbar reads 2.
        assertEquals("2", text(badge, R.id.alert_number_textview));
        badge.performClick();
        Activity planAlerts = next(main);
        assertTrue(planAlerts instanceof PlanAlertActivity);
        // The badge opens the alerts screen for the one plan left, packet 12.
        assertEquals(12, ((PlanSnapshot) planAlerts.getIntent().getSerializableExtra("PLAN_SHAPSHOT")).getPacketId());
        toolBar.getMenu().performIdentifierAction(R.id.menu_radar, 0);
        // The radar fragment gets the plan id under the key "extra-plan-id".
        assertEquals(12, shown(main, RadarFragment.class).getArguments().getLong("extra-plan-id"));
        // Picking Sesto returns to the pager, so the Twitter action is tried from the plan's page,
        // just as the radar action was.
        pick(main, "Sesto Fiorentino");
        shown(main, PlanInfoPagerFragment.class);
        toolBar.getMenu().performIdentifierAction(R.id.menu_twitter, 0);
        assertEquals(12, shown(main, TwitterNewsFragment.class).getArguments().getLong("extra-plan-id"));
    }

    @Test
    public void withoutALocationWithinTheWaitHomeOpensFind() {
        // With no fix at all, the home gives way to the find screen. shown polls for up to 15 s,
        // so the home's wait must end within that time.
        MainActivity main = open(MainActivity.class);
        shown(main, AroundMeHomeFragment.class);
        shown(main, FindFragment.class);
    }

    @Test
    public void leavingHomeBeforeAFixEndsItsWait() {
        MainActivity main = open(MainActivity.class);
        shown(main, AroundMeHomeFragment.class);
        // The home is left for the alert section before any fix arrives.
        pick(main, main.getString(R.string.menu_center_alert));
        shown(main, AlertFragment.class);
        // Runs the main looper's clock forward by 11 s, so any delayed task the home left behind
        // gets its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The alert section is still shown, so the home's wait did not switch the screen to find.
        assertTrue(shown(main) instanceof AlertFragment);
    }

    @Test
    public void theLastPlanWithdrawnLeavesTheNearbyPlansHome() {
        download(1201);
        // Packet 12 is downloaded and then withdrawn, so the check at start leaves no local plan.
        server.withdraw(12);
        MainActivity main = main();
        // With no plan left, the home is the nearby-plans one and not the pager.
        shown(main, AroundMeHomeFragment.class);
        assertTrue(ElverexApp.getLocalPlanIdList().isEmpty());
        assertFalse(planFolder(12).exists());
        assertFalse(channels().contains("p12"));
        assertFalse(drawer(main).contains("Sesto Fiorentino"));
    }

    @Test
    public void leavingThePlansBeforeTheirCheckClosesItsWaitAndStillDropsAWithdrawnPlan() {
        // Two plans are downloaded and packet 12 is withdrawn, so the check at start has a plan to
        // drop.
        download(1201);
        download(3401);
        server.withdraw(12);
        // The stand-in answers nothing while the test holds it.
        synchronized (server) {
            MainActivity main = main();
            // The latest dialog at this point is taken to be the progress dialog of the plan
            // check.
            Dialog progress = ShadowDialog.getLatestDialog();
            // Opening the user settings closes that dialog even though the server has not yet
            // answered.
            click(main, R.id.menu_user_settings_button);
            assertFalse(progress.isShowing());
        }
        // Once the lock is released, the check still finishes and removes the withdrawn plan's
        // folder.
        assertTrue(AppRun.waitUntil(() -> !planFolder(12).exists(), 10));
    }

    /**
     * Moves today by fromToday days and formats it with the default locale as abbreviated weekday,
     * a newline and dd/MM, then upper-cases it to match the warning date text. For example, day(1)
     * is tomorrow.
     */
    static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("EEE\ndd/MM", Locale.getDefault()).format(day.getTime()).toUpperCase();
    }

    /**
     * Collects, in child order, the resource id that each circle's drawable was created from.
     */
    static List<Integer> icons(View row) {
        ViewGroup circles = row.findViewById(R.id.container_circle_layout);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < circles.getChildCount(); i++) {
            icons.add(shadowOf(((ImageView) circles.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }
}
