/*
 * Drives plan download, update and disconnect through the real screens against a local server. It
 * then checks the stored files, the local plan list, the alerts linked to each plan and the
 * notification channels. Later tests cover the cases those jobs depend on: a plan without points,
 * an update started from the plan detail, a failed update, a failing attachment, and a download
 * that is cancelled partway through. previewWhen hooks the app's log so that a test can act on the
 * download thread at a chosen point. stopped, planIds and alertIds read the resulting state for
 * the assertions.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertArrayEquals;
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
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.download.PlanData;
import com.elverex.helper.AlertHelper;
import com.elverex.model.Alert;
import com.elverex.model.Plan;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanDetailActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.elverex.ui.fragment.AroundMeHomeFragment;
import com.elverex.ui.fragment.PlanInfoPagerFragment;

import it.app3.android.log.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import standin.backend.StandInServer;

/** Download and update, disconnect, then the rules they rest on. */
public class DownloadJobsTest extends JobTest {
    /**
     * The source files that the server serves as attachments; downloaded copies are compared with
     * them byte for byte.
     */
    static final Path SERVED = Paths.get("stubs", "server", "files", "Upload", "allegati");

    @Test
    public void downloadStoresThePlanItsDataAndEveryAttachment() throws Exception {
        MainActivity main = main();
        AroundMeHomeFragment home = shown(main, AroundMeHomeFragment.class);
        TwoWayView nearby = home.getView().findViewById(R.id.horizontal_listview);
        // await polls until the lambda returns something non-null, here once the nearby list shows
        // its two plans.
        await(() -> nearby.getCount() == 2 ? nearby : null, 10);
        click(nearby, 0);
        Activity preview = next(main);
        preview.findViewById(R.id.download_button).performClick();
        assertEquals(main.getString(R.string.plan_detail_download_succes), message());

        File folder = planFolder(12);
        // The folder holds four data files plus one file per attachment named after its id;
        // attachment 503 has no extension, although its source file is a .txt.
        assertEquals(new HashSet<>(Arrays.asList("plan.dat", "data.dat", "snapshot.dat", "info.dat",
                "501.pdf", "502.mp3", "503", "504.pdf", "505.jpg", "506.jpg")), new HashSet<>(Arrays.asList(folder.list())));
        String[][] served = {{"501.pdf", "piano.pdf"}, {"502.mp3", "sirena.mp3"}, {"503", "numeri-utili.txt"},
                {"504.pdf", "riservato.pdf"}, {"505.jpg", "foto.jpg"}, {"506.jpg", "foto-volontari.jpg"}};
        for (String[] file : served) {
            assertArrayEquals(file[0], Files.readAllBytes(SERVED.resolve(file[1])), Files.readAllBytes(new File(folder, file[0]).toPath()));
        }
        // Version 1201 is recorded in the plan, in its snapshot and in the local plan list, and
        // the plan's channel and alerts 3 and 4 are registered.
        assertEquals(1201, manager().getPlan(12).getIdVersion());
        assertEquals(1201, manager().getPlanSnapshot(12).getVersionId());
        assertEquals("Sesto Fiorentino", manager().getPlanInfo(12).getDistrict());
        assertEquals(Arrays.asList(12L), planIds());
        assertEquals(1201, ElverexApp.getLocalPlanIdList().get(0).getVersionId());
        assertTrue(channels().contains("p12"));
        assertEquals(Arrays.asList(3L, 4L), alertIds(12));

        // Confirming the success dialog sets RESULT_OK with the plan id, which makes the main
        // screen show plan 12's pager.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(12, shadowOf(preview).getResultIntent().getLongExtra("Extra_Plan_ID", 0));
        back(main, preview);
        assertEquals(12, shown(main, PlanInfoPagerFragment.class).getArguments().getLong("EXTRA_PLAN_ID"));
        assertTrue(drawer(main).contains("Sesto Fiorentino"));
    }

    @Test
    public void disconnectRemovesThePlanItsAlertsAndChannel() throws Exception {
        // Two plans are installed so the test can show that disconnecting one leaves the other
        // untouched.
        download(1201);
        download(3401);
        MainActivity main = main();
        ViewPager pages = shown(main, PlanInfoPagerFragment.class).getView().findViewById(R.id.pager);
        page(pages, 0).findViewById(R.id.plan_detail_textview).performClick();
        Activity detail = next(main);
        detail.findViewById(R.id.disconnect_button).performClick();
        assertEquals("Sei sicuro di voler eliminare il piano?", message());
        // The negative answer keeps the folder and leaves the detail screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(planFolder(12).exists());
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.disconnect_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.library_delete_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(planFolder(12).exists());
        assertTrue(planFolder(34).exists());
        assertEquals(Arrays.asList(34L), planIds());
        // Alert 4 is linked to both plans, so it disappears from plan 12 but stays with plan 34,
        // while alert 3 is removed.
        assertEquals(Arrays.asList(), alertIds(12));
        assertEquals(Arrays.asList(4L), alertIds(34));
        assertFalse(channels().contains("p12"));
        assertTrue(channels().contains("p34"));
        back(main, detail);
        // The pager is rebuilt after returning, so the test waits until it has a single page.
        await(() -> shown(main) instanceof PlanInfoPagerFragment && shown(main).getView() != null
                && ((ViewPager) shown(main).getView().findViewById(R.id.pager)).getAdapter().getCount() == 1 ? main : null, 10);
        assertFalse(drawer(main).contains("Sesto Fiorentino"));
        assertTrue(drawer(main).contains("Prato"));
    }

    @Test
    public void anUpdateReplacesTheStoredVersion() throws Exception {
        download(1201);
        // publishNewVersion returns the id of the new version, which is compared below with what
        // gets stored.
        long version = server.publishNewVersion(12);
        // A snapshot of the newer version is reported as needing an update before any screen is
        // opened.
        assertTrue(manager().isPlanToBeUpdated(call(new FetchSingleSnapshotPlanRequest(version))));
        MainActivity main = main();
        ViewPager pages = shown(main, PlanInfoPagerFragment.class).getView().findViewById(R.id.pager);
        View icon = page(pages, 0).findViewById(R.id.update_plan_imageview);
        // The update icon appears only after the screen's own check, so it is polled.
        await(() -> icon.getVisibility() == View.VISIBLE ? icon : null, 10);
        page(pages, 0).findViewById(R.id.plan_header).performClick();
        assertEquals(main.getString(R.string.plan_update_message), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity update = next(main);
        // In update mode, the preview's button carries the update label instead of the download
        // one.
        assertEquals(main.getString(R.string.dto_plan_snapshot_update), ((Button) update.findViewById(R.id.download_button)).getText());
        update.findViewById(R.id.download_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        back(main, update);

        assertEquals(Arrays.asList(12L), planIds());
        assertEquals(version, ElverexApp.getLocalPlanIdList().get(0).getVersionId());
        assertEquals(version, manager().getPlan(12).getIdVersion());
        assertEquals(version, manager().getPlanSnapshot(12).getVersionId());
        // After the update, the same snapshot no longer counts as newer.
        assertFalse(manager().isPlanToBeUpdated(call(new FetchSingleSnapshotPlanRequest(version))));
        assertEquals(12, shown(main, PlanInfoPagerFragment.class).getArguments().getLong("EXTRA_PLAN_ID"));
    }

    /** A packet with no points is still read as a plan. */
    @Test
    public void aPlanWithoutPointsIsRead() throws Exception {
        // The packet allows zero points and lists none, yet it still fills a Plan with packet id
        // 9.
        JSONObject json = new JSONObject("{IDVersione: 1, Pacchetto: {IDPacchetto: 9, IDEnte: 1, IDPuntoCentrale: 0, IDPrezzo: 0,"
                + " IsPubblico: true, InAttesa: false, Rimosso: false, Tipologia: 0, Lingua: 'it', WebURL: '', FeedList: '', NumMaxPOI: 0}}");
        Plan plan = new Plan();
        plan.fillFromJson(json);
        assertEquals(9, plan.getPacketId());
    }

    /** From the plan detail's header: the detail shows the new version with each attachment once, and offers no more update. */
    @Test
    public void anUpdateFromThePlanDetailListsEachAttachmentOnce() throws Exception {
        download(1201);
        server.publishNewVersion(12);
        Activity detail = open(PlanDetailActivity.class, new Intent().putExtra(PlanDetailActivity.EXTRA_PLAN_ID, 12L));
        ViewGroup rows = detail.findViewById(R.id.container_extra_layout);
        // The attachment rows are counted before the update so that a duplicated row would change
        // the count afterwards.
        int attachments = rows.getChildCount();
        View icon = detail.findViewById(R.id.update_plan_imageview);
        await(() -> icon.getVisibility() == View.VISIBLE ? icon : null, 10);
        detail.findViewById(R.id.plan_header).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity update = next(detail);
        update.findViewById(R.id.download_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        back(detail, update);

        await(() -> icon.getVisibility() == View.GONE ? icon : null, 10);
        assertEquals(attachments, rows.getChildCount());
        // With the plan up to date, tapping the header no longer opens any dialog.
        assertNull(newDialogAfter(() -> detail.findViewById(R.id.plan_header).performClick()));
    }

    @Test
    public void aFailedUpdateKeepsTheInstalledPlan() {
        download(1201);
        long version = server.publishNewVersion(12);
        // The server is stopped after publishing, so the update fails partway through.
        server.stop();
        Activity update = open(PlanSnapshotDetailActivity.class, new Intent().putExtra("PLAN_SHAPSHOT", manager().getPlanSnapshot(12))
                .putExtra(PlanSnapshotDetailActivity.EXTRA_UPDATE_VERSION_LONG, version));
        update.findViewById(R.id.download_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Once the progress dialog closes, version 1201, its entry and its alerts must still be in
        // place.
        assertTrue(AppRun.waitUntil(() -> !progress.isShowing(), 10));
        assertEquals(1201, manager().getPlan(12).getIdVersion());
        assertEquals(Arrays.asList(12L), planIds());
        assertEquals(Arrays.asList(3L, 4L), alertIds(12));
    }

    @Test
    public void aFailingAttachmentRemovesEverythingOfThePlan() throws Exception {
        // The served data is copied to a temporary folder and the server is restarted from it, so
        // one file can be deleted without touching the shared stubs.
        server.stop();
        copy = Files.createTempDirectory("stand-in");
        Path data = copy.resolve("server");
        try (Stream<Path> files = Files.walk(Paths.get("stubs", "server"))) {
            // Files.walk lists each directory before its contents, so Files.copy creates every
            // folder before any file inside it is copied.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(Paths.get("stubs", "server").relativize(file).toString()));
            }
        }
        server = StandInServer.start(80, data);
        // Removing the sound file makes only attachment 502 fail.
        Files.delete(data.resolve("files/Upload/allegati/sirena.mp3"));
        CountDownLatch failed = new CountDownLatch(1);
        Activity preview = previewWhen("download error for extra 502", failed::countDown);
        preview.findViewById(R.id.download_button).performClick();
        // Both conditions are needed: the failure was logged, and the screen is reset with the
        // plan folder gone.
        await(() -> failed.getCount() == 0 && stopped(preview) ? preview : null, 10);
        assertFalse(planFolder(12).exists());
        assertTrue(planIds().isEmpty());
        assertFalse(channels().contains("p12"));
        // After a failure the preview stays open so the download can be tried again.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void cancelRemovesEverythingOfThePlanAndBackWaitsForTheDownload() throws Exception {
        CountDownLatch reached = new CountDownLatch(1), cancelled = new CountDownLatch(1);
        // The download thread waits after the flood area's photo (its second point) until the user has tapped.
        Activity preview = previewWhen("download finish for extra 505", () -> {
            reached.countDown();
            try {
                cancelled.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            preview.findViewById(R.id.download_button).performClick();
            await(() -> reached.getCount() == 0 ? preview : null, 10);
            // Back pressed during the download is ignored, and the screen stays open.
            preview.onBackPressed();
            assertFalse(preview.isFinishing());
            preview.findViewById(R.id.download_cancel_textview).performClick();
        } finally {
            // Releasing the latch in finally keeps the download thread from waiting the full 20
            // seconds when an assertion fails.
            cancelled.countDown();
        }
        await(() -> stopped(preview) ? preview : null, 10);
        assertFalse(planFolder(12).exists());
        assertTrue(planIds().isEmpty());
        // Once the download has stopped, back closes the preview.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    /** The preview of Sesto's plan, with something done on the download thread when the app logs that message. */
    private Activity previewWhen(String message, Runnable action) {
        // JobTest removes the app's log appenders after each test.
        Log.getAppenders().add((level, tag, text) -> {
            // The match is on the whole message text, and the action runs on whichever thread
            // logged it.
            if (message.equals(text)) {
                action.run();
            }
        });
        return open(PlanSnapshotDetailActivity.class, new Intent().putExtra("PLAN_SHAPSHOT", call(new FetchSingleSnapshotPlanRequest(1201))));
    }

    /**
     * Temporary copy of the server data; it stays null unless
     * aFailingAttachmentRemovesEverythingOfThePlan creates it.
     */
    private Path copy;

    @After
    public void removeCopy() throws Exception {
        if (copy != null) {
            try (Stream<Path> files = Files.walk(copy)) {
                // Reverse order deletes the files before the folders that hold them, since a
                // folder must be empty to be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    /** The download screen shows its button again, with no progress. */
    static boolean stopped(Activity preview) {
        // The check also requires plan 12's folder to be gone, so it fits only the downloads of
        // that plan.
        return preview.findViewById(R.id.download_button).getVisibility() == View.VISIBLE
                && preview.findViewById(R.id.progress_layout).getVisibility() == View.GONE
                && !planFolder(12).exists();
    }

    /**
     * Ids of the locally installed plans, in the order of the app's local list.
     */
    static List<Long> planIds() {
        List<Long> ids = new ArrayList<>();
        for (PlanData plan : ElverexApp.getLocalPlanIdList()) {
            ids.add(plan.getPlanId());
        }
        return ids;
    }

    static List<Long> alertIds(long planId) {
        List<Long> ids = new ArrayList<>();
        for (Alert alert : AlertHelper.getAlertsForPlan(planId)) {
            ids.add(alert.getAlertId());
        }
        // Sorting makes the comparison independent of the order in which AlertHelper returns the
        // alerts.
        ids.sort(null);
        return ids;
    }
}
