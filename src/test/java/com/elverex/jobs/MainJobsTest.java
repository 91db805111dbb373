/*
 * Drives the main screen through Robolectric as a user would: the drawer, the settings page, the
 * contact-us dialog and the first-start disclaimer. Each test sets up an account or a downloaded
 * plan with the JobTest helpers, builds MainActivity with main(), then acts by clicks, menu
 * actions and dialog answers. Results are read from the fragment shown, the views,
 * ElverexPreferences, the next started Intent, toasts and dialog messages, or the feedback the
 * test server received. AppRun.pass, AppRun.waitUntil and idle let queued work finish before
 * anything is checked.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elverex.AppRun;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.helper.AndroidMap;
import com.elverex.helper.MenuHelper;
import com.elverex.model.MenuItem;
import com.elverex.ui.FamilyProfileActivity;
import com.elverex.ui.LoginRegistrationActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PersonalProfileActivity;
import com.elverex.ui.fragment.AlertFragment;
import com.elverex.ui.fragment.AreYouReadyFragment;
import com.elverex.ui.fragment.AroundMeHomeFragment;
import com.elverex.ui.fragment.FindFragment;
import com.elverex.ui.fragment.PlanInfoPagerFragment;
import com.elverex.ui.fragment.PushFragment;
import com.elverex.ui.fragment.RadarFragment;
import com.elverex.ui.fragment.SettingsFragment;
import com.elverex.ui.fragment.TwitterNewsFragment;
import com.google.android.gms.maps.GoogleMap;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Main drawer, settings, feedback, disclaimer. */
public class MainJobsTest extends JobTest {

    /** A pusher with a local plan: the drawer's rows and header, each row opening its screen. */
    @Test
    public void drawerListsSectionsAndOpensEachScreen() throws Exception {
        // Login and download come before main() so that the drawer is built with this account in
        // its header and the plan's own row.
        login("pusher");
        download(1201);
        MainActivity main = main();
        ListView drawer = main.findViewById(R.id.left_drawer);

        assertEquals("pusher@example.com", text(main, R.id.menu_user_textview));
        // Ten rows are expected: the downloaded plan's name comes third, between the district
        // connection and the alert centre, and the push row comes last because this account may
        // send.
        assertEquals(Arrays.asList(text(R.string.menu_home), text(R.string.menu_connect_district), "Sesto Fiorentino",
                text(R.string.menu_center_alert), text(R.string.menu_find_a_district), text(R.string.menu_other_resources),
                text(R.string.menu_news_from_twitter), text(R.string.menu_radar), text(R.string.menu_are_you_ready),
                text(R.string.menu_push)), drawer(main));
        // Adapter positions run one ahead of the list that drawer() returns, so position 4 is the
        // alert-centre row, the fourth text above. Its badge is expected to read 2.
        View alertRow = drawer.getAdapter().getView(4, null, drawer);
        assertEquals("2", text(alertRow, R.id.menu_number_textview));

        // Each entry is indexed by click position minus one. A null entry marks a row whose click
        // leaves the shown fragment unchanged: connect district and other resources.
        Class<?>[] screens = {PlanInfoPagerFragment.class, null, PlanInfoPagerFragment.class, AlertFragment.class, FindFragment.class, null,
                TwitterNewsFragment.class, RadarFragment.class, AreYouReadyFragment.class, PushFragment.class};
        // Positions run from 1 to 10 because of the one-position offset, so position row opens
        // screens[row - 1].
        for (int row = 1; row <= screens.length; row++) {
            Fragment before = shown(main);
            drawer.performItemClick(null, row, 0);
            // the user waits for each screen to load before the next row
            AppRun.pass(1);
            if (screens[row - 1] == null) {
                assertEquals(before, shown(main));
            } else {
                assertEquals(screens[row - 1], shown(main).getClass());
            }
            // Position 3 is the plan row: it reuses the home screen's fragment, but its arguments
            // carry the plan's id, 12.
            if (row == 3) {
                assertEquals(12, shown(main).getArguments().getLong("EXTRA_PLAN_ID"));
            }
        }
    }

    /** A guest is welcomed; only admins, pushers and authors get the push row. */
    @Test
    public void drawerWelcomesGuestAndOffersPushOnlyToItsSenders() {
        // Nobody is logged in here, so the header shows the welcome text and the home screen shows
        // the area around the user.
        MainActivity main = main();
        assertEquals(text(R.string.welcome), text(main, R.id.menu_user_textview));
        List<String> rows = drawer(main);
        // The guest's last row is "are you ready", which means the drawer has no push row.
        assertEquals(text(R.string.menu_are_you_ready), rows.get(rows.size() - 1));
        assertEquals(AroundMeHomeFragment.class, shown(main).getClass());

        // Only the plain user is expected to lack the push row; the pusher account is covered by
        // the first test.
        for (String name : new String[]{"utente", "admin", "autore"}) {
            login(name);
            List<MenuItem> menu = MenuHelper.getMenu(main);
            // The menu is rebuilt through MenuHelper for the current login rather than read from
            // the drawer built before it. The account name is the assertion message, so a failure
            // shows which login broke.
            assertEquals(name, !name.equals("utente"), menu.get(menu.size() - 1).getAction() == MenuItem.MenuAction.PUSH);
        }
    }

    /** A guest's settings: the map view stored and used by the map, the profiles behind the login, the version. */
    @Test
    public void settingsStoreMapViewAndSendGuestToLogin() throws Exception {
        MainActivity main = main();
        click(main, R.id.menu_user_settings_button);
        assertEquals(SettingsFragment.class, shown(main).getClass());
        assertEquals("V. 2.2.8(33)", text(main, R.id.version));

        // Picking item 1 in the map-type dialog and confirming stores layout 1.
        click(main, R.id.map_button);
        AlertDialog choice = dialog();
        shadowOf(choice).clickOnItem(1);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, new ElverexPreferences(main).getMapLayout());
        pick(main, text(R.string.menu_home));
        // The home screen's map fragment must read the stored layout: 1 is expected to give the
        // satellite map type.
        AndroidMap map = (AndroidMap) shown(main).getChildFragmentManager().findFragmentById(R.id.aroundme_map_fragment);
        // A one-element array lets the lambda write a result, since a lambda can capture only
        // effectively final locals.
        int[] type = new int[1];
        map.getMapAsync(googleMap -> type[0] = googleMap.getMapType());
        // The type is read right after getMapAsync, so this check expects the callback to have run
        // by then.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, type[0]);

        click(main, R.id.menu_user_settings_button);
        // confirmed without a tap: the stored layout stays
        click(main, R.id.map_button);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, new ElverexPreferences(main).getMapLayout());
        // For a guest, both profile buttons show the login prompt. Confirming it starts the login
        // screen with the flag that asks it to create the main screen again.
        for (int button : new int[]{R.id.personal_profile_button, R.id.family_profile_button}) {
            click(main, button);
            assertEquals(LOGIN_PROMPT, message());
            answer(AlertDialog.BUTTON_POSITIVE);
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginRegistrationActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("extra_create_main_activity", false));
        }
    }

    /** A user's profile buttons open the profiles. */
    @Test
    public void settingsOpenProfilesForUser() {
        // A logged-in user passes straight to each profile, so no prompt dialog is left showing at
        // the end.
        login("utente");
        MainActivity main = main();
        click(main, R.id.menu_user_settings_button);
        click(main, R.id.personal_profile_button);
        assertEquals(PersonalProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.family_profile_button);
        assertEquals(FamilyProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(showing());
    }

    /** The contact-us text from the options menu reaches the server, then the confirmation; a refused one, the error. */
    @Test
    public void feedbackReachesServer() {
        login("utente");
        MainActivity main = main();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the toolbar menu handled the contact-us
        // item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_contact_us, 0));
        AlertDialog input = dialog();
        assertEquals(text(R.string.contact_us), shadowOf(input).getTitle().toString());
        ((EditText) shadowOf(input).getView()).setText("Manca il piano di Prato");
        answer(AlertDialog.BUTTON_POSITIVE);

        // The send runs in the background, so the test polls, with a bound of 10, until the
        // success toast appears.
        assertTrue(AppRun.waitUntil(() -> text(R.string.send_feeedback_ok).equals(ShadowToast.getTextOfLatestToast()), 10));
        // The server records one feedback entry: the typed text under "Testo" and the user's login
        // under "Login".
        assertEquals(List.of(Map.of("Testo", "Manca il piano di Prato", "Login", "utente@example.com")), server.feedback());

        // an empty text, which the server refuses: the user is told
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_contact_us, 0));
        // Confirming with the field left empty sends an empty text, and the refusal is shown as
        // the network-error message.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.network_error), message());
    }

    /** The disclaimer on the first main screen until closed, then never again. */
    @Test
    public void disclaimerShowsUntilAccepted() {
        // the terms not yet accepted, as on the first start
        new ElverexPreferences(AppRun.app()).setBooleanValue(ElverexPreferences.CONDITIONS_AND_TERMS_KEY, false);
        // Because the terms flag is false, main() adds the disclaimer dialog fragment under the
        // tag "disclaimer".
        MainActivity main = main();
        DialogFragment disclaimer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("disclaimer");
        assertTrue(disclaimer.getDialog().isShowing());
        WebView page = disclaimer.getDialog().findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/disclaimer.html", shadowOf(page).getLastLoadedUrl());
        // A link tapped in the disclaimer page is taken over by the WebViewClient and handed to
        // another app as an ACTION_VIEW intent.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.protezionecivile.gov.it/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(AppRun.app()).getNextStartedActivity().getAction());

        disclaimer.getDialog().findViewById(R.id.close_button).performClick();
        // The fragment removal is queued, so idle() lets it finish before the tag is looked up.
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("disclaimer"));
        assertTrue(new ElverexPreferences(main).getBooleanValue(ElverexPreferences.CONDITIONS_AND_TERMS_KEY));
        // A fresh main screen reads the accepted flag and adds no disclaimer.
        MainActivity again = main();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("disclaimer"));
    }

    /**
     * Compared literally with the dialog message, so it must match the app's Italian prompt text
     * exactly.
     */
    static final String LOGIN_PROMPT = "Entra in Elverex per accedere a questa funzionalità";
}
