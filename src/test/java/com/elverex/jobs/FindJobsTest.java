/*
 * Robolectric job tests for the find-a-district screen. Each test starts the main screen through
 * the JobTest helpers, picks the find row in the drawer, and drives the list tab, its search field
 * and the map tab. The checks compare plan titles and marker packet ids with what the backend
 * started in JobTest's setup returns. The static helpers read the list's adapter, wait for a tab's
 * child fragment to have a view, and move the map camera, then touch the map so the fragment
 * reacts. One test calls the request classes directly to check how a last page is parsed and how
 * snapshot equality works.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elverex.AppRun;
import com.elverex.R;
import com.elverex.api.FetchAllPlanRequest;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.dto.PlanSnapshotDto;
import com.elverex.helper.AndroidMap;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PlanSnapshotDetailActivity;
import com.elverex.ui.fragment.AroundMeFragment;
import com.elverex.ui.fragment.FindFragment;
import com.elverex.ui.fragment.PlanInfoPagerFragment;

import it.app3.android.maps.markers.MapMarker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Find a district, then the rules it rests on. */
public class FindJobsTest extends JobTest {
    /**
     * The titles the list shows for a fix near Prato (43.88, 11.10). The comparison uses equals,
     * so the order matters as well as the contents.
     */
    static final List<String> NEAR_PRATO = Arrays.asList("Piano di protezione civile di Prato", "Piano di protezione civile di Sesto Fiorentino");

    @Test
    public void findListsNearbyPlansSearchesTitlesAndMaps() {
        MainActivity main = open(MainActivity.class);
        // open gives no location fix, unlike main(). This puts a fix near Prato in place before
        // the find screen is picked.
        AppRun.setLocation(43.88, 11.10);
        pick(main, "Trova un comune");
        FindFragment find = shown(main, FindFragment.class);
        ListView list = find.getView().findViewById(R.id.listview);
        // await polls for up to 10 s. The lambda returns the list rather than a boolean because
        // await waits for a non-null value.
        await(() -> rows(list).equals(NEAR_PRATO) ? list : null, 10);

        EditText search = find.getView().findViewById(R.id.search_edittext);
        // Two letters start no search: no new dialog appears and the rows stay the nearby plans.
        assertNull(newDialogAfter(() -> search.setText("Ma")));
        assertEquals(NEAR_PRATO, rows(list));
        // The third letter does search, and its single match replaces the nearby rows.
        search.setText("Mat");
        await(() -> rows(list).equals(Arrays.asList("Piano di protezione civile di Matera")) ? list : null, 10);
        // An empty field brings back the nearby list rather than searching for everything.
        search.setText("");
        await(() -> rows(list).equals(NEAR_PRATO) ? list : null, 10);

        ((TabLayout) find.getView().findViewById(R.id.tabs_layout)).getTabAt(1).select();
        // The map tab's fragment and view appear only after the tab is selected, so tab waits for
        // them.
        Fragment mapTab = tab(find, AroundMeFragment.class);
        // packets counts only plan snapshot markers, so any other marker on the map is left out of
        // the comparison.
        await(() -> packets(markers(mapTab)).equals(Arrays.asList(34L, 12L)) ? mapTab : null, 10);
        // A pan of about 10 km does not search again, one of hundreds does.
        assertNull(newDialogAfter(() -> pan(mapTab, 43.95, 11.15)));
        // This target is hundreds of kilometres from the first one, so the map searches again and
        // shows only packet 56.
        pan(mapTab, 40.67, 16.60);
        await(() -> packets(markers(mapTab)).equals(Arrays.asList(56L)) ? mapTab : null, 10);
    }

    @Test
    public void aTapOnAFoundPlanOpensItsPreviewOrItsHomePage() throws Exception {
        // Version 1201 is packet 12 (see the pager check below). Of the two found plans only that
        // one is local: tapping it opens its pager, and tapping packet 34 starts the preview.
        download(1201);
        MainActivity main = main();
        pick(main, "Trova un comune");
        ListView list = shown(main, FindFragment.class).getView().findViewById(R.id.listview);
        // Only the count is awaited here; the row order for this fix at Sesto is read from the
        // clicks that follow.
        await(() -> rows(list).size() == 2 ? list : null, 10);
        click(list, 1);
        // The preview receives the snapshot as a serializable extra under the key spelled
        // "PLAN_SHAPSHOT".
        assertEquals(34, ((PlanSnapshot) next(main).getIntent().getSerializableExtra("PLAN_SHAPSHOT")).getPacketId());
        click(list, 0);
        assertEquals(12, shown(main, PlanInfoPagerFragment.class).getArguments().getLong("EXTRA_PLAN_ID"));

        pick(main, "Trova un comune");
        FindFragment find = shown(main, FindFragment.class);
        ((TabLayout) find.getView().findViewById(R.id.tabs_layout)).getTabAt(1).select();
        Fragment mapTab = tab(find, AroundMeFragment.class);
        List<MapMarker> markers = await(() -> markers(mapTab).size() == 2 ? markers(mapTab) : null, 10);
        // The local plan's marker uses the download icon. Icons are compared by the resource id
        // the shadow bitmap was created from.
        assertEquals(R.drawable.central_point_marker_download, shadowOf(markers.get(0).getIconBitmap()).getCreatedFromResId());
        assertEquals(R.drawable.central_point_marker, shadowOf(markers.get(1).getIconBitmap()).getCreatedFromResId());
        // tapBalloon taps the marker first and then the balloon that opens above it.
        tapBalloon(map(mapTab), markers.get(1));
        Activity preview = next(main);
        assertTrue(preview instanceof PlanSnapshotDetailActivity);
        assertEquals("Prato", text(preview, R.id.plan_title_textview));
        tapBalloon(map(mapTab), markers.get(0));
        assertEquals(12, shown(main, PlanInfoPagerFragment.class).getArguments().getLong("EXTRA_PLAN_ID"));
    }

    @Test
    public void aTitleNotFoundIsSilentOtherErrorsShowTheNetworkError() {
        MainActivity main = main();
        pick(main, "Trova un comune");
        FindFragment find = shown(main, FindFragment.class);
        ListView list = find.getView().findViewById(R.id.listview);
        List<String> nearby = await(() -> rows(list).size() == 2 ? rows(list) : null, 10);
        EditText search = find.getView().findViewById(R.id.search_edittext);
        // No plan matches this title: a progress dialog opens and closes and no alert follows.
        search.setText("Roma");
        // The wait ends when the latest dialog is closed. The next assert shows that this latest
        // dialog is still the progress one, so no error dialog came after it.
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(nearby, rows(list));

        // With the server down, the search fails. The error dialog shows and the list keeps the
        // nearby rows.
        server.stop();
        search.setText("Prato");
        assertEquals(main.getString(R.string.network_error), message());
        assertEquals(nearby, rows(list));
    }

    /** A last page ("Next" null) asks for no next page; the same plan found twice is one. */
    @Test
    public void aLastPageHasNoNextAndTheSamePlanFoundTwiceIsOne() throws Exception {
        FetchAllPlanRequest request = new FetchAllPlanRequest("Prato");
        // The page has a null Links.Next and an empty Versione array.
        request.parseJSONObject(new JSONObject("{Links: {Next: null}, Versione: []}"), false);
        assertFalse(request.hasPagination());

        // Two separate fetches of the same version give two objects. A HashSet of size 1 shows
        // that equals and hashCode agree on them.
        PlanSnapshot first = call(new FetchSingleSnapshotPlanRequest(3401)), again = call(new FetchSingleSnapshotPlanRequest(3401));
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
        // equals must return false for null and for an object of another type, here the title
        // String.
        assertFalse(first.equals(null));
        assertFalse(first.equals(first.getTitle()));
    }

    /** The find screen left before a first fix: the fix that comes on a later find screen is that screen's alone. */
    @Test
    public void aFixAfterLeavingFindReachesOnlyTheNextFind() {
        // open gives no fix, so the first find screen is left for the alert section before any
        // location arrives.
        MainActivity main = open(MainActivity.class);
        pick(main, "Trova un comune");
        shown(main, FindFragment.class);
        pick(main, text(R.string.menu_center_alert));
        // This fix comes while the alert section is shown. The next find screen then gets a later
        // fix near Prato, and idle drains the main looper before its two rows are awaited.
        AppRun.setLocation(43.82, 11.19);
        pick(main, "Trova un comune");
        ListView list = shown(main, FindFragment.class).getView().findViewById(R.id.listview);
        AppRun.setLocation(43.88, 11.10);
        idle();
        await(() -> rows(list).size() == 2 ? list : null, 10);
    }

    /**
     * Reads each adapter item as a PlanSnapshotDto and takes its item's title. An empty adapter
     * gives an empty list.
     */
    static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((PlanSnapshotDto) list.getAdapter().getItem(i)).getItem().getTitle());
        }
        return titles;
    }

    /**
     * Returns the first child fragment of that type that has a view, waiting up to 10 s. await
     * fails the test if none appears.
     */
    static <T extends Fragment> T tab(FindFragment find, Class<T> type) {
        return await(() -> {
            for (Fragment f : find.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return type.cast(f);
                }
            }
            return null;
        }, 10);
    }

    /** The user drags the map there and lifts the finger: the stand-in map takes no drag, so the camera moves as a drag would. */
    static void pan(Fragment aroundMe, double latitude, double longitude) {
        AndroidMap map = map(aroundMe);
        // The current zoom is kept, so only the camera target changes.
        map.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(map.getMap().getCameraPosition().zoom).build()));
        // A finger going down and up at (10, 10) on the map's root layout stands for lifting the
        // finger at the end of the drag.
        tap(aroundMe.getView().findViewById(R.id.map_root_layout), 10, 10);
    }
}
