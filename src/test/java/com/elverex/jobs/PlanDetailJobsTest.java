/*
 * Tests the plan screens over the plan that download(1201) stores with id 12: its detail page, its
 * map, point details and attachments, then the plan rules behind them. Screens are opened either
 * the way a user reaches them (planMap, a tab then a row) or directly with the intent extras the
 * app uses (pointDetail, PlanDetailActivity with PLAN_ID). Map content appears asynchronously, so
 * checks poll with await until marker positions, collected by positions() as "latitude,longitude"
 * strings, equal the expected set. Ticks made in the UI are checked against manager().getPlan(12),
 * since the screens update that same plan's level flags.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elverex.AppRun;
import com.elverex.R;
import com.elverex.helper.AndroidMap;
import com.elverex.model.ChildLevel;
import com.elverex.model.Plan;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.Point;
import com.elverex.model.TopLevel;
import com.elverex.ui.FilterScenarioActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.OtherDetailActivity;
import com.elverex.ui.PdfActivity;
import com.elverex.ui.PlanDetailActivity;
import com.elverex.ui.PlanMapDetailActivity;
import com.elverex.ui.ResourceDetailActivity;
import com.elverex.ui.ScenarioDetailActivity;
import com.elverex.ui.fragment.ImageFragment;
import com.elverex.ui.fragment.PlanInfoPagerFragment;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.maps.markers.MapMarker;
import it.app3.android.ut.adapter.FragmentPagerAdapter;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Plan detail, plan map, point detail, attachments, then the rules they rest on. */
public class PlanDetailJobsTest extends JobTest {
    /**
     * Written in positions()' own format, a double's toString on each side of a comma; this
     * central marker is present in every map state below.
     */
    static final String CENTRE = "43.8318,11.1986";

    @Test
    public void planDetailShowsTheCoverAndListsWhatThePlanHolds() throws Exception {
        download(1201);
        MainActivity main = main();
        // The home pager's first page holds the link to the plan detail; next(main) returns the
        // activity that this click started.
        ViewPager pages = shown(main, PlanInfoPagerFragment.class).getView().findViewById(R.id.pager);
        page(pages, 0).findViewById(R.id.plan_detail_textview).performClick();
        Activity detail = next(main);
        assertEquals("Sesto Fiorentino", text(detail, R.id.plan_title_textview));
        assertTrue(text(detail, R.id.description_textview).startsWith("Il piano di Sesto Fiorentino descrive i rischi"));
        // The plan's attachment rows appear in stored order; the fourth is the keyed one checked
        // in attachmentsOpenByTypeAndKeyedOnesShowRed.
        assertEquals(Arrays.asList("Piano di emergenza comunale", "Segnale della sirena", "Numeri utili", "Procedure riservate"),
                texts(detail.findViewById(R.id.container_extra_layout), R.id.extra_name_textview));

        assertEquals(Arrays.asList("Rischio idraulico", "Rischio sismico"), tab(detail, R.id.risks_radiobutton, R.id.risks_listview, R.id.toplevel_title_textview));
        assertEquals(Arrays.asList("Aree di ammassamento", "Strutture strategiche", "Aree di attesa", "Aree di accoglienza", "Punti di accesso"),
                tab(detail, R.id.resources_radiobutton, R.id.resources_listview, R.id.resource_title_textview));
        assertEquals(Arrays.asList("Cancelli", "Punti critici", "Vie di fuga"), tab(detail, R.id.other_radiobutton, R.id.others_listview, R.id.resource_title_textview));
        // The tabs act as radio buttons: after the last tab() call picked the others tab, the
        // risks list is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.risks_listview).getVisibility());

        // Switch back to the risks tab, since only its visible list can take the row click.
        tab(detail, R.id.risks_radiobutton, R.id.risks_listview, R.id.toplevel_title_textview);
        click(detail.findViewById(R.id.risks_listview), 0);
        Activity map = next(detail);
        assertTrue(map instanceof PlanMapDetailActivity);
        assertEquals("Rischi", title(map));
        // The extra key is spelled "PLAN_SHAPSHOT" exactly as the screen reads it; the snapshot
        // carries packet id 12.
        assertEquals(12, ((PlanSnapshot) map.getIntent().getSerializableExtra("PLAN_SHAPSHOT")).getPacketId());
        // Opening the first risk marks that top level as selected in the stored plan and leaves
        // the second one unselected.
        List<TopLevel> risks = manager().getPlan(12).getTopLevelList();
        assertTrue(risks.get(0).isSelected());
        assertFalse(risks.get(1).isSelected());
    }

    @Test
    public void planMapDrawsWhatIsCheckedAndKeepsIt() throws Exception {
        download(1201);
        Activity map = planMap(R.id.risks_radiobutton, R.id.risks_listview, 0);
        AndroidMap m = map(map);
        // With nothing ticked, the map shows only the plan's centre.
        await(() -> positions(m).equals(set(CENTRE)) ? m : null, 10);
        AdapterView<?> list = map.findViewById(R.id.horizontal_listview);
        assertEquals(Arrays.asList("Esondazione del torrente Rimaggio", "Allagamento dei sottopassi"), texts(list, R.id.title_textview));

        check(list, 0);
        // The flood area, its marker and the rescuers' area that the scenario shares.
        await(() -> positions(m).equals(set(CENTRE, "43.8345,11.2055", "43.827,11.201")) ? m : null, 10);
        assertEquals(1, shapes(m, "polygons"));
        assertTrue(child(manager().getPlan(12), 11).isChecked());
        // Ticking the second scenario adds one marker and one polyline and keeps the first
        // scenario's markers.
        check(list, 1);
        await(() -> positions(m).equals(set(CENTRE, "43.8345,11.2055", "43.827,11.201", "43.83,11.197")) ? m : null, 10);
        assertEquals(1, shapes(m, "polylines"));
        // Unticking the first scenario removes its polygon and both of its markers, the shared
        // rescuers' area included, while the second scenario stays drawn.
        check(list, 0);
        await(() -> positions(m).equals(set(CENTRE, "43.83,11.197")) ? m : null, 10);
        assertEquals(0, shapes(m, "polygons"));
        assertFalse(child(manager().getPlan(12), 11).isChecked());
        assertTrue(child(manager().getPlan(12), 12).isChecked());

        map.findViewById(R.id.map_filter_button).performClick();
        Activity filter = next(map);
        assertTrue(filter instanceof FilterScenarioActivity);
        ViewGroup menus = filter.findViewById(R.id.scroll_linearlayout);
        assertEquals("Rischio sismico", text(menus.getChildAt(1), R.id.title_textview));
        // Child 1 of the filter list is the second risk; ticking its title box selects that whole
        // risk, confirmed by the done action.
        menus.getChildAt(1).findViewById(R.id.title_checkbox_imageview).performClick();
        ((ToolBar) filter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        back(map, filter);
        // After the filter, the map shows the seismic risk's level (id 21) next to the
        // still-ticked scenario, with one polygon again, and the scenario list is hidden.
        await(() -> positions(m).equals(set(CENTRE, "43.83,11.197", "43.832,11.199", "43.827,11.201")) ? m : null, 10);
        assertEquals(1, shapes(m, "polygons"));
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(child(manager().getPlan(12), 21).isChecked());
    }

    /** With the location permission taken back, the map opens with the plan's markers. */
    @Test
    public void planMapOpensWithoutTheLocationPermission() throws Exception {
        download(1201);
        // Denying both location permissions must not stop the map from loading: the centre marker
        // still arrives.
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AndroidMap m = map(planMap(R.id.risks_radiobutton, R.id.risks_listview, 0));
        await(() -> positions(m).equals(set(CENTRE)) ? m : null, 10);
    }

    /** A level's shared points come by resource: a gathering area (group 57) before a gate (68). */
    @Test
    public void aSharedGatheringAreaComesBeforeAGate() {
        download(1201);
        Plan plan = manager().getPlan(12);
        Point gathering = plan.getPointList().stream().filter(p -> p.getGroup() == 57).findFirst().get();
        Point gate = plan.getPointList().stream().filter(p -> p.getGroup() == 68).findFirst().get();
        ChildLevel level = child(plan, 12);
        // The gate is added first on purpose, so that the expected order can only come from the
        // level sorting by resource group and not from insertion order.
        level.addSharedPoint(gate);
        level.addSharedPoint(gathering);
        assertEquals(Arrays.asList(gathering, gate), level.getSharedPoint());
    }

    @Test
    public void pointDetailShowsItsTextsAndGallery() throws Exception {
        download(1201);
        Activity map = planMap(R.id.risks_radiobutton, R.id.risks_listview, 0);
        AdapterView<?> list = map.findViewById(R.id.horizontal_listview);
        // A plain row click, unlike check(), opens the scenario's point detail.
        click(list, 0);
        Activity point = next(map);
        assertTrue(point instanceof ScenarioDetailActivity);
        assertEquals("Rischi", title(point));
        assertEquals("Area esondabile del Rimaggio", text(point, R.id.title_textview));
        assertEquals("Zona a rischio di esondazione", text(point, R.id.summary_textview));
        // A point with no description shows an empty text rather than hiding the field.
        assertEquals("", text(point, R.id.description_textview));
        // Gallery files live in the plan's folder and are named by attachment id.
        assertEquals(Arrays.asList(new File(planFolder(12), "505.jpg").getPath()), gallery(point));
        assertEquals(View.GONE, point.findViewById(R.id.extra_container).getVisibility());
    }

    @Test
    public void resourceAndOtherPointsOpenTheirOwnDetail() throws Exception {
        download(1201);
        Activity resources = planMap(R.id.resources_radiobutton, R.id.resources_listview, 0);
        AdapterView<?> list = resources.findViewById(R.id.horizontal_listview);
        assertEquals(Arrays.asList("Area di ammassamento soccorritori"), texts(list, R.id.title_textview));
        check(list, 0);
        AndroidMap m = map(resources);
        // The marker appears asynchronously, so await keeps searching by title until one matches,
        // then returns it.
        MapMarker gathering = await(() -> {
            for (MapMarker marker : m.getMarkersManager().getMapMarkers()) {
                if ("Area di ammassamento soccorritori".equals(marker.getMarker().getTitle())) {
                    return marker;
                }
            }
            return null;
        }, 10);
        // Tapping the marker's balloon, not a list row, opens the resource detail.
        tapBalloon(m, gathering);
        Activity resource = next(resources);
        assertTrue(resource instanceof ResourceDetailActivity);
        assertEquals("Risorse", title(resource));
        assertEquals("Area di ammassamento soccorritori", text(resource, R.id.title_textview));

        // Item 2 of the others tab is escape routes; the first point of that map opens the
        // other-point detail.
        Activity others = planMap(R.id.other_radiobutton, R.id.others_listview, 2);
        click(others.findViewById(R.id.horizontal_listview), 0);
        Activity other = next(others);
        assertTrue(other instanceof OtherDetailActivity);
        assertEquals("Altro", title(other));
        assertEquals("Via di fuga Viale Ariosto", text(other, R.id.title_textview));
    }

    @Test
    public void aPointShowsItsOtherAttachmentsAndGroupOnesOnlyToMembers() {
        download(1201);
        Plan plan = manager().getPlan(12);
        // The centre point lists the plan's attachments and has no images, so the gallery is
        // hidden.
        Activity centre = pointDetail(plan.getCentralPoint());
        assertEquals(Arrays.asList("Piano di emergenza comunale", "Segnale della sirena", "Numeri utili", "Procedure riservate"),
                texts(centre.findViewById(R.id.container_extra_layout), R.id.extra_name_textview));
        assertEquals(View.GONE, centre.findViewById(R.id.gallery_view_pager).getVisibility());

        Point volunteers = child(plan, 21).getMainPoint();
        // As a guest, the volunteers' level point hides its gallery: its image is a group
        // attachment.
        assertEquals(View.GONE, pointDetail(volunteers).findViewById(R.id.gallery_view_pager).getVisibility());
        login("volontario");
        // The detail is opened again after login, so the screen reads the new account and shows
        // the group image.
        assertEquals(Arrays.asList(new File(planFolder(12), "506.jpg").getPath()), gallery(pointDetail(volunteers)));
    }

    @Test
    public void attachmentsOpenByTypeAndKeyedOnesShowRed() throws Exception {
        download(1201);
        Activity detail = open(PlanDetailActivity.class, new Intent().putExtra("PLAN_ID", 12L));
        ViewGroup rows = detail.findViewById(R.id.container_extra_layout);
        // Row 3 is the keyed attachment: red text and red icon, while an ordinary row stays black
        // with the plain icon.
        View keyed = rows.getChildAt(3);
        assertEquals(ContextCompat.getColor(detail, R.color.red), ((TextView) keyed.findViewById(R.id.extra_name_textview)).getCurrentTextColor());
        assertEquals(R.drawable.ic_extra_circle_red, shadowOf(((ImageView) keyed.findViewById(R.id.extra_imageview)).getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(detail, R.color.black), ((TextView) rows.getChildAt(0).findViewById(R.id.extra_name_textview)).getCurrentTextColor());
        assertEquals(R.drawable.ic_extra_circle, shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.extra_imageview)).getDrawable()).getCreatedFromResId());

        rows.getChildAt(0).performClick();
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // A PDF opens in the app's own viewer, which gets the file path inside the plan folder.
        assertEquals(new File(planFolder(12), "501.pdf").getPath(), pdf.getStringExtra("EXTRA_PDF_FILE"));

        // The device has an audio player and no app for plain text.
        shadowOf(AppRun.app()).checkActivities(true);
        AppRun.install("org.example.player", "org.example.player.PlayActivity", Intent.ACTION_VIEW, "audio/mpeg");
        // An installed handler means no chooser or error dialog appears.
        assertNull(newDialogAfter(() -> rows.getChildAt(1).performClick()));
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mpeg", play.getType());
        // The read grant lets the player open the content URI without its own access to the app's
        // files.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The player learns the stored file through the app's provider.
        try (Cursor file = detail.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The provider reports the stored file's name and its exact size in bytes.
            assertEquals("502.mp3", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(planFolder(12), "502.mp3").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        rows.getChildAt(2).performClick();
        // With no app for the third row's type, nothing starts and the user sees the
        // about_audio_no_client message instead.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(detail.getString(R.string.about_audio_no_client), message());
    }

    /** The plan map as the user opens it from Sesto's plan detail: that tab's item. */
    static Activity planMap(int tab, int listId, int item) throws Exception {
        // The detail is opened directly with plan id 12, skipping the home screen, before the tab
        // and row clicks.
        Activity detail = open(PlanDetailActivity.class, new Intent().putExtra("PLAN_ID", 12L));
        detail.findViewById(tab).performClick();
        click(detail.findViewById(listId), item);
        return next(detail);
    }

    static Activity pointDetail(Point point) {
        // Opens the scenario detail directly with the plan id and the Point object as extras.
        return open(ScenarioDetailActivity.class, new Intent().putExtra("PLAN", 12L).putExtra("POINT", point));
    }

    /** The user picks the tab: the texts of its list's rows. */
    static List<String> tab(Activity detail, int tab, int listId, int textId) {
        detail.findViewById(tab).performClick();
        AdapterView<?> list = detail.findViewById(listId);
        // The tab must make its list visible before its rows are read.
        assertEquals(View.VISIBLE, list.getVisibility());
        return texts(list, textId);
    }

    /** The texts of the rows, as a list shows each row when it scrolls to it. */
    static List<String> texts(ViewGroup parent, int textId) {
        List<String> texts = new ArrayList<>();
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            // Each row is built through the adapter with no view to reuse, so rows that are not
            // laid out on screen are included too.
            for (int i = 0; i < list.getCount(); i++) {
                texts.add(text(list.getAdapter().getView(i, null, list), textId));
            }
        } else {
            // For a plain layout, such as the attachment rows, the children are read directly.
            for (int i = 0; i < parent.getChildCount(); i++) {
                texts.add(text(parent.getChildAt(i), textId));
            }
        }
        return texts;
    }

    /** The user ticks or unticks the item's box in the map's list. */
    static void check(AdapterView<?> list, int item) {
        // getChildAt uses on-screen positions, so this only reaches rows that are laid out; idle()
        // lets the map catch up.
        list.getChildAt(item).findViewById(R.id.checkbox).performClick();
        idle();
    }

    static AndroidMap map(Activity planMap) {
        return (AndroidMap) ((FragmentActivity) planMap).getSupportFragmentManager().findFragmentById(R.id.plan_detail_map_fragment);
    }

    static Set<String> positions(AndroidMap map) {
        // A set, so marker order and duplicate positions don't affect the comparison.
        Set<String> positions = new HashSet<>();
        for (MapMarker marker : map.getMarkersManager().getMapMarkers()) {
            positions.add(marker.getMarker().getPosition().latitude + "," + marker.getMarker().getPosition().longitude);
        }
        return positions;
    }

    static Set<String> set(String... positions) {
        return new HashSet<>(Arrays.asList(positions));
    }

    /** How many shapes of that kind the stand-in map draws (it keeps them in a list of that name). */
    static int shapes(AndroidMap map, String kind) throws Exception {
        // The field is looked up on the map object's runtime class; getDeclaredField throws when
        // no field has that name.
        Field shapes = map.getMap().getClass().getDeclaredField(kind);
        shapes.setAccessible(true);
        return ((List<?>) shapes.get(map.getMap())).size();
    }

    static ChildLevel child(Plan plan, long id) {
        // Searches the children of every top level and returns the first with the id, or null when
        // none has it.
        for (TopLevel risk : plan.getTopLevelList()) {
            for (ChildLevel child : risk.getChildList()) {
                if (child.getId() == id) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The image files that the gallery shows, once each has loaded. */
    static List<String> gallery(Activity point) {
        // The gallery must be visible: a hidden gallery fails here rather than giving an empty
        // list.
        ViewPager pager = point.findViewById(R.id.gallery_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageFragment image = (ImageFragment) adapter.getItem(i);
            // Each page is awaited until its view exists and holds a drawable, so only loaded
            // images are counted.
            await(() -> image.getView() != null && ((ImageView) image.getView()).getDrawable() != null ? image : null, 10);
            files.add(image.getArguments().getString(ImageFragment.EXTRA_PATH_IMAGE));
        }
        // each page's view once
        assertEquals(adapter.getCount(), pager.getChildCount());
        return files;
    }
}
