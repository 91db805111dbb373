/*
 * Robolectric job tests for the information screens. They cover the radar web page and its
 * fallback, and the Twitter search page built from feed toggles that stay on. They also cover the
 * risk list and the alert legend, whose rows each open a bundled PDF, and the PDF screen, which
 * draws pages and hands the file to another app. pdf opens a PdfActivity on a file, and pdfOpened
 * reads and checks which file a screen started one with. toggle and toggles read the feed buttons,
 * and dark counts dark pixels to prove a page was drawn. Native graphics mode gives the bitmaps
 * real pixels, which dark depends on.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.Risk;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PdfActivity;
import com.elverex.ui.PlanAlertDisambiguationActivity;
import com.elverex.ui.fragment.TwitterNewsFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.app3.android.ut.adapter.AbstractDto;

/** Radar, Twitter, are-you-ready, legend, bundled PDFs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoScreensJobsTest extends JobTest {

    /**
     * The query appended to this search prefix is the hashtags URL-encoded, with '#' as %23,
     * joined by "+OR+".
     */
    private static final String TWITTER = "https://mobile.twitter.com/search?q=";

    @Test
    public void radarLoadsTheServersPageWithItsZoomAndOpensItsInfo() throws Exception {
        MainActivity main = main();
        pick(main, text(R.string.menu_radar));
        WebView page = main.findViewById(R.id.webview);
        // The radar page comes from the app's host with zoom=5.
        assertTrue(AppRun.waitUntil(() -> "http://app-host.example/radar?zoom=5".equals(shadowOf(page).getLastLoadedUrl()), 10));

        shadowOf(main).clickMenuItem(R.id.menu_infos);
        // The info menu item opens the bundled radar.pdf in a PdfActivity.
        assertEquals(ElverexApp.getAssetPath("radar.pdf"), pdfOpened(main));
    }

    @Test
    public void radarFallsBackWhenTheServerFails() throws Exception {
        // The server is down from the start, so the home's nearby request fails first. Its error
        // dialog has to be dismissed before the radar can be picked.
        server.stop();
        MainActivity main = main();
        // the nearby plans of the home page fail first
        assertTrue(AppRun.waitUntil(() -> main.getString(R.string.network_error).equals(message()), 10));
        answer(DialogInterface.BUTTON_POSITIVE);
        pick(main, text(R.string.menu_radar));
        WebView page = main.findViewById(R.id.webview);
        // With no server page, the radar loads the public civil protection radar site instead.
        assertTrue(AppRun.waitUntil(() -> "https://radar.protezionecivile.it".equals(shadowOf(page).getLastLoadedUrl()), 10));
    }

    @Test
    public void twitterSearchesTheFeedsThatAreOnAndKeepsTheLast() throws Exception {
        download(1201);
        MainActivity main = main();
        pick(main, text(R.string.menu_news_from_twitter));
        ViewGroup feeds = main.findViewById(R.id.flow_layout);
        WebView page = main.findViewById(R.id.webview);
        // The downloaded plan has two feeds, and toggles asserts that both start switched on.
        assertEquals(Arrays.asList("#allertameteo", "#sestofiorentino"), toggles(feeds));
        assertEquals(TWITTER + "%23allertameteo+OR+%23sestofiorentino", shadowOf(page).getLastLoadedUrl());

        // Switching the plan's feed off drops it from the query and reloads the page.
        toggle(feeds, 1).performClick();
        assertEquals(TWITTER + "%23allertameteo", shadowOf(page).getLastLoadedUrl());
        // Switching off the last feed left on is refused. The toggle stays checked, an error
        // dialog shows, and the page is not reloaded.
        toggle(feeds, 0).performClick();
        idle();
        assertTrue(toggle(feeds, 0).isChecked());
        assertEquals(main.getString(R.string.twitter_error_toggle_last), message());
        assertEquals(TWITTER + "%23allertameteo", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void twitterFallsBackToItsHashtagsWithoutFeedsAndLeavesWithItsSection() throws Exception {
        download(1201);
        MainActivity main = main();
        // Packet 34 is not local, since only version 1201 (packet 12) was downloaded. With no
        // feeds of its own, the fragment falls back to three general hashtags.
        Bundle otherPlan = new Bundle();
        otherPlan.putLong(TwitterNewsFragment.EXTRA_PLAN_ID_KEY, 34);
        main.showTwitterFragment(otherPlan);
        idle();
        ViewGroup feeds = main.findViewById(R.id.flow_layout);
        assertEquals(Arrays.asList("#protezionecivile", "#socialprociv", "#allertameteo"), toggles(feeds));
        assertEquals(TWITTER + "%23protezionecivile+OR+%23socialprociv+OR+%23allertameteo",
                shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        pick(main, text(R.string.menu_radar));
        // Leaving for the radar empties the feed layout.
        assertEquals(0, feeds.getChildCount());
    }

    @Test
    public void areYouReadyListsTheNineRisksEachWithItsGuide() throws Exception {
        MainActivity main = main();
        pick(main, text(R.string.menu_are_you_ready));
        ListView risks = main.findViewById(R.id.listview);
        List<String> guides = new ArrayList<>();
        for (int i = 0; i < risks.getCount(); i++) {
            // Clicking an item with a null view still opens the row's PDF, read back through
            // pdfOpened.
            risks.performItemClick(null, i, i);
            guides.add(new File(pdfOpened(main)).getName());
        }
        assertEquals(Arrays.asList("rischio_idraulico.pdf", "rischio_idrogeologico.pdf", "rischio_valanga.pdf", "rischio_meteo.pdf",
                "rischio_incendio.pdf", "rischio_industriale.pdf", "rischio_nucleare.pdf", "rischio_sismico.pdf", "rischio_vulcanico.pdf"), guides);
        // The first row's item is the hydraulic risk, whose title comes from the app's strings.
        assertEquals(main.getString(R.string.rischio_idraulico), ((Risk) ((AbstractDto<?>) risks.getItemAtPosition(0)).getItem()).getTitle());
    }

    @Test
    public void legendListsTheAlertLevelsEachWithItsPdf() throws Exception {
        Activity legend = open(PlanAlertDisambiguationActivity.class);
        ListView levels = legend.findViewById(R.id.alert_type_listview);
        List<String> items = new ArrayList<>();
        List<String> pdfs = new ArrayList<>();
        for (int i = 0; i < levels.getCount(); i++) {
            items.add((String) levels.getItemAtPosition(i));
            // Each row's own view handles the click, so the view is built from the adapter and
            // clicked directly instead of through the list.
            levels.getAdapter().getView(i, null, levels).performClick();
            pdfs.add(new File(pdfOpened(legend)).getName());
        }
        // The legend lists the risk_types string array in order.
        assertEquals(Arrays.asList(legend.getResources().getStringArray(R.array.risk_types)), items);
        assertEquals(Arrays.asList("legenda_idraulico.pdf", "legenda_idrogeologico.pdf", "legenda_temporali_forti.pdf", "rischio_temporali.pdf"), pdfs);
    }

    @Test
    public void pdfShowsItsPagesAndOpensInAnotherApp() throws Exception {
        // Registers an app that views application/pdf, so the external-link action has somewhere
        // to go.
        AppRun.install("org.example.pdf", "org.example.pdf.Viewer", Intent.ACTION_VIEW, "application/pdf");
        PdfActivity screen = pdf(ElverexApp.getAssetPath("what_to_do.pdf"));
        ViewGroup pages = screen.findViewById(R.id.pdf_view);
        assertEquals(1, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, page.getWidth());
        // The page has the 595 by 842 proportions of an A4 page in PDF points and fills the screen
        // width. For a width of 320, the height is 320*842/595 = 452 after integer division.
        assertEquals(width * 842 / 595, page.getHeight());
        assertTrue("the page's text is drawn", dark(page) > 0);

        shadowOf(screen).clickMenuItem(R.id.menu_ext_link);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.elverex.fileprovider/files/assets/pdf/what_to_do.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        // The receiving app needs read permission on the content Uri to open it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pdfWithoutAViewerOrAFile() throws Exception {
        // No PDF viewer is installed in this test, so the action starts nothing and shows a toast
        // instead.
        PdfActivity screen = pdf(ElverexApp.getAssetPath("radar.pdf"));
        shadowOf(screen).clickMenuItem(R.id.menu_ext_link);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.about_pdf_no_client), ShadowToast.getTextOfLatestToast());
        // A file that does not exist leaves the page container empty.
        assertEquals(0, ((ViewGroup) pdf(ElverexApp.getAssetPath("missing.pdf")).findViewById(R.id.pdf_view)).getChildCount());
    }

    /**
     * Opens a PdfActivity on the given file through the extra that PdfActivity reads.
     */
    private static PdfActivity pdf(String path) {
        return open(PdfActivity.class, new Intent().putExtra(PdfActivity.EXTRA_PDF_FILE, path));
    }

    /** The file of the PdfActivity that the screen started; the file is there. */
    private static String pdfOpened(Activity from) {
        // The next started intent must target PdfActivity, and its path must be an existing file.
        // The path is also the assert's message, so a failure shows which file was missing.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra(PdfActivity.EXTRA_PDF_FILE);
        assertTrue(path, new File(path).isFile());
        return path;
    }

    private static ToggleButton toggle(ViewGroup feeds, int i) {
        // Each feed is a group whose first child is the toggle button.
        return (ToggleButton) ((ViewGroup) feeds.getChildAt(i)).getChildAt(0);
    }

    /**
     * Fails unless every toggle is on, and returns each toggle's on-text in order.
     */
    private static List<String> toggles(ViewGroup feeds) {
        List<String> on = new ArrayList<>();
        for (int i = 0; i < feeds.getChildCount(); i++) {
            assertTrue(toggle(feeds, i).isChecked());
            on.add(toggle(feeds, i).getTextOn().toString());
        }
        return on;
    }

    /**
     * Counts, over the whole bitmap, the pixels whose lowest byte (the blue channel of the ARGB
     * int) is below 100. A blank white page gives 0.
     */
    private static int dark(Bitmap bitmap) {
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                dark += (bitmap.getPixel(x, y) & 0xff) < 100 ? 1 : 0;
            }
        }
        return dark;
    }
}
