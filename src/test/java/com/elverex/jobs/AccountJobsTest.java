/*
 * Drives the login, registration, retrieve-password and terms screens through the helpers of
 * JobTest, then checks what the user sees and what ends up stored. Checks cover dialog messages
 * and the next screen. They also cover credentials and the user in ElverexApp, the server's
 * accounts and resets, and the channel list. Successful paths follow the chain of activities up to
 * MainActivity. Refused input is checked for its message, and for nothing kept or sent. In
 * channels, a guest has only p_all, a logged-in user adds u plus the user id, and a downloaded
 * plan 12 adds p12.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.User;
import com.elverex.ui.LoginRegistrationActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.RegistrationActivity;
import com.elverex.ui.RetrievePasswordActivity;
import com.elverex.ui.WebViewActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Login, registration, retrieve password, terms and privacy. */
public class AccountJobsTest extends JobTest {

    /** The login screen as the splash opens it for a guest. */
    static LoginRegistrationActivity openLogin() {
        // This is the extra the splash passes; with it, a successful login goes on to
        // MainActivity, which the tests below expect.
        Intent intent = new Intent(AppRun.app(), LoginRegistrationActivity.class).putExtra("extra_create_main_activity", true);
        return open(LoginRegistrationActivity.class, intent);
    }

    /** A registered user logs in: the main screen, the user kept, the user's channel. */
    @Test
    public void loginOpensMainAndKeepsUser() throws Exception {
        LoginRegistrationActivity login = openLogin();
        type(login, R.id.emailEditText, "volontario@example.com");
        type(login, R.id.passwordEditText, "volontario123");
        click(login, R.id.loginTextView);

        // The main screen must be the one the login screen started, and the login screen must be
        // finishing.
        Activity main = next(login);
        assertTrue(main instanceof MainActivity);
        assertTrue(login.isFinishing());
        assertEquals("volontario@example.com", ElverexApp.getUsername());
        User user = ElverexApp.loadUser(login);
        // The server knows this e-mail as user 2 in group 7, and the channel u2 comes from that
        // id.
        assertEquals(2, user.getUserId());
        assertEquals(7, user.getUserGroups().get(0).getId());
        assertEquals(List.of("p_all", "u2"), channels());
    }

    /** A wrong password gets the 401 message and leaves nothing stored; later goes on as a guest. */
    @Test
    public void wrongPasswordKeepsNothingAndLaterGoesOnAsGuest() throws Exception {
        LoginRegistrationActivity login = openLogin();
        type(login, R.id.emailEditText, "utente@example.com");
        type(login, R.id.passwordEditText, "sbagliata123");
        click(login, R.id.loginTextView);
        // After the 401, nothing is kept: the app is still a guest with no password, no stored
        // user and no screen started.
        assertEquals(text(R.string.login_login_401_error), message());
        assertTrue(ElverexApp.isGuest());
        assertNull(ElverexApp.getPassword());
        assertNull(ElverexApp.loadUser(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Closes the error dialog before the same screen is used again through its later link.
        answer(AlertDialog.BUTTON_POSITIVE);

        click(login, R.id.laterTextView);
        assertTrue(next(login) instanceof MainActivity);
        assertTrue(ElverexApp.isGuest());
        // Going on without login leaves the guest on p_all only.
        assertEquals(List.of("p_all"), channels());
    }

    /** Logging in starts a new session: the guest's plans, alerts and channels go. */
    @Test
    public void loginDropsWhatTheGuestKept() throws Exception {
        // As a guest, the download puts plan 12 on the device and its channel p12 in the list
        // before the login.
        download(1201);
        assertEquals(List.of("p12", "p_all"), channels());
        LoginRegistrationActivity login = openLogin();
        type(login, R.id.emailEditText, "utente@example.com");
        type(login, R.id.passwordEditText, "utente123");
        click(login, R.id.loginTextView);

        assertTrue(next(login) instanceof MainActivity);
        // The new session drops the plan, the local plan id list and the local alerts. It also
        // drops p12 from the channels and adds u1 for the user who logged in.
        assertFalse(manager().isPlanDownloaded(12));
        assertTrue(ElverexApp.getLocalPlanIdList().isEmpty());
        assertTrue(ElverexApp.getLocalAlerts().isEmpty());
        assertEquals(List.of("p_all", "u1"), channels());
        assertEquals("utente123", ElverexApp.getPassword());
    }

    /** A new e-mail registers: the account on the server, credentials and user kept, then main. */
    @Test
    public void registrationCreatesAccountAndLogsIn() throws Exception {
        LoginRegistrationActivity login = openLogin();
        click(login, R.id.emailRegistrationTextView);
        // Registration is started for a result. The same intent opens the screen here and later
        // carries the result back to login.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        RegistrationActivity registration = open(RegistrationActivity.class, asked);
        Menu menu = ((Toolbar) registration.findViewById(R.id.toolbar)).getMenu();
        type(registration, R.id.emailEditText, "nuovo@example.com");
        type(registration, R.id.passwordEditText, "nuovo1234");
        // Done stays disabled while the retype field is empty; typing the matching password
        // enables it.
        assertFalse(menu.findItem(R.id.menu_done).isEnabled());
        type(registration, R.id.retypePasswordEditText, "nuovo1234");
        assertTrue(menu.performIdentifierAction(R.id.menu_done, 0));

        assertEquals(text(R.string.registration_registration_success), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // The account just registered is the last in the server's list, and the app stores it as
        // user 6.
        Map<String, Object> account = server.users().get(server.users().size() - 1);
        assertEquals("nuovo@example.com", account.get("Login"));
        assertEquals("nuovo1234", account.get("Password"));
        assertEquals("nuovo@example.com", ElverexApp.getUsername());
        assertEquals("nuovo1234", ElverexApp.getPassword());
        assertEquals(6, ElverexApp.loadUser(login).getUserId());

        // Hands RESULT_OK back to login with the original intent; login then goes on to
        // MainActivity with the user's channel u6.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(List.of("p_all", "u6"), channels());
    }

    /** A known e-mail asks for a new password: the server takes it, the success dialog closes the screen. */
    @Test
    public void retrievePasswordForKnownEmail() throws Exception {
        LoginRegistrationActivity login = openLogin();
        click(login, R.id.forgotPasswordTextView);
        RetrievePasswordActivity retrieve = (RetrievePasswordActivity) next(login);
        Menu menu = ((Toolbar) retrieve.findViewById(R.id.toolbar)).getMenu();
        // On this screen the done item carries the restore label and stays disabled until an
        // e-mail is typed.
        assertEquals(text(R.string.retrieve_password_email_restore_button), menu.findItem(R.id.menu_done).getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_done).isEnabled());
        type(retrieve, R.id.emailEditText, "utente@example.com");
        assertTrue(menu.performIdentifierAction(R.id.menu_done, 0));

        assertEquals(text(R.string.retrieve_password_success), message());
        assertEquals(List.of("utente@example.com"), server.passwordResets());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(retrieve.isFinishing());
    }

    /** Each check refuses its input with its message and sends nothing; a taken e-mail gets the 500 message. */
    @Test
    public void registrationRefusesBadInput() {
        RegistrationActivity registration = open(RegistrationActivity.class);
        Menu menu = ((Toolbar) registration.findViewById(R.id.toolbar)).getMenu();
        // Each row holds e-mail, password, retype and the expected message, and each breaks one
        // rule. The rows are a malformed e-mail, a 7-character password (9 is accepted above), a
        // mismatched retype, and an e-mail the server already has.
        String[][] cases = {
                {"nuovo@example", "nuovo1234", "nuovo1234", text(R.string.registration_email_error)},
                {"nuovo@example.com", "nuovo12", "nuovo12", text(R.string.registration_password_length_error)},
                {"nuovo@example.com", "nuovo1234", "nuovo4321", text(R.string.registration_password_mismatch)},
                {"utente@example.com", "utente1234", "utente1234", text(R.string.registration_registration_500_error)}};
        for (String[] input : cases) {
            type(registration, R.id.emailEditText, input[0]);
            type(registration, R.id.passwordEditText, input[1]);
            type(registration, R.id.retypePasswordEditText, input[2]);
            menu.performIdentifierAction(R.id.menu_done, 0);
            // The row's e-mail is the assertion message, so a failure names the row that broke.
            assertEquals(input[0], input[3], message());
            answer(AlertDialog.BUTTON_POSITIVE);
        }
        // The server still holds its five accounts with the first one's password unchanged. So no
        // refused row, the taken e-mail included, created or overwrote an account.
        assertEquals(5, server.users().size());
        assertEquals("utente123", server.users().get(0).get("Password"));
        assertTrue(ElverexApp.isGuest());
        assertFalse(registration.isFinishing());

        // Emptying a single field disables done again.
        type(registration, R.id.passwordEditText, "");
        assertFalse(menu.findItem(R.id.menu_done).isEnabled());
    }

    /** An unknown e-mail gets the 404 message, a malformed one the e-mail message; the screen stays. */
    @Test
    public void retrievePasswordRefusesUnknownOrBadEmail() {
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
        Menu menu = ((Toolbar) retrieve.findViewById(R.id.toolbar)).getMenu();
        type(retrieve, R.id.emailEditText, "nessuno@example.com");
        menu.performIdentifierAction(R.id.menu_done, 0);
        assertEquals(text(R.string.retrieve_password_404_error), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        type(retrieve, R.id.emailEditText, "utente@");
        menu.performIdentifierAction(R.id.menu_done, 0);
        assertEquals(text(R.string.retrieve_password_email_error), message());
        // No reset was recorded for either e-mail, and the screen stays open for another try.
        assertTrue(server.passwordResets().isEmpty());
        assertFalse(retrieve.isFinishing());
    }

    /** The terms and privacy links of the registration open their pages. */
    @Test
    public void termsLinksOpenTheirPages() {
        RegistrationActivity registration = open(RegistrationActivity.class);
        int[] links = {R.id.terms_2_TextView, R.id.terms_4_TextView};
        // Each link passes its asset page in extra_path, and the WebView loads exactly that URL.
        String[] pages = {"file:///android_asset/html/terms_of_use.html", "file:///android_asset/html/privacy_policy.html"};
        for (int i = 0; i < links.length; i++) {
            click(registration, links[i]);
            Intent intent = shadowOf(registration).getNextStartedActivity();
            assertEquals(pages[i], intent.getStringExtra("extra_path"));
            WebViewActivity page = open(WebViewActivity.class, intent);
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
