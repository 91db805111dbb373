/*
 * Drives the personal-profile, logout and family-contact screens under Robolectric and checks the
 * results on three sides: the form, the user stored on the device and the records kept by server.
 * Each test first logs in or stays a guest, then works the activities through inherited helpers
 * that open screens, type, click and answer dialogs. The family tests register Contacts as the
 * contacts provider and grant READ_CONTACTS, so the contact picked through pick resolves to fixed
 * rows. Profile data arrives from the server after a screen opens, so the first loaded field is
 * polled before anything else is read.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.elverex.AppRun;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.FamilyContact;
import com.elverex.ui.FamilyProfileActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PersonalProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Personal profile, logout, family profile. */
public class ProfileJobsTest extends JobTest {

    /** The profile loads from the server, is edited and saved; the server holds the new values, and the form shows them back. */
    @Test
    public void personalProfileLoadsEditsAndSaves() {
        // The user's profile exists only on the server, so the first name is polled for until the
        // load has filled the form; the later asserts rely on the other fields being filled by
        // then.
        login("utente");
        PersonalProfileActivity profile = open(PersonalProfileActivity.class);
        assertTrue(AppRun.waitUntil(() -> "Mario".equals(text(profile, R.id.first_name_content_edittext)), 10));
        assertEquals("utente@example.com", text(profile, R.id.email_content_edittext));
        assertEquals("Firenze", text(profile, R.id.district_content_edittext));
        assertEquals("Sesto Fiorentino", text(profile, R.id.city_content_edittext));
        assertEquals("3331234567", text(profile, R.id.telephone_content_edittext));
        assertEquals("", text(profile, R.id.mobile_content_edittext));

        // The telephone is left as loaded, so the save is also checked to carry an unedited field
        // through unchanged.
        type(profile, R.id.first_name_content_edittext, "Marco");
        type(profile, R.id.street_content_edittext, "Via Roma");
        type(profile, R.id.mobile_content_edittext, "3479876543");
        click(profile, R.id.edit_button);
        // The most recent dialog after the click is the one shown during the save, and its hiding
        // marks the moment the server has answered.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppRun.waitUntil(() -> !progress.isShowing(), 10));
        // The record of the logged-in user on the server, keyed by the server's field names.
        Map<String, Object> held = server.users().get(0);
        assertEquals("Marco", held.get("Nome"));
        assertEquals("Via Roma", held.get("Via"));
        assertEquals("3331234567", held.get("Telefono"));
        assertEquals("3479876543", held.get("Cellulare"));
        // The birth date was never typed, yet it must come back in this exact form, so the save
        // sends the loaded value along.
        assertEquals("1983-01-01 00:00:00", held.get("DataNascita"));
        // A fresh activity loads from the server again, so these values prove the save was stored,
        // not just left in the first form.
        PersonalProfileActivity again = open(PersonalProfileActivity.class);
        assertTrue(AppRun.waitUntil(() -> "Marco".equals(text(again, R.id.first_name_content_edittext)), 10));
        assertEquals("3331234567", text(again, R.id.telephone_content_edittext));
        assertEquals("3479876543", text(again, R.id.mobile_content_edittext));
        // The street is checked on the user kept on the device.
        assertEquals("Via Roma", ElverexApp.loadUser(again).getAddress());
    }

    /** For a guest, whose profile nothing loaded: the save reaches the server, which refuses it, and the user is told. */
    @Test
    public void guestProfileSaveIsRefusedWithAMessage() {
        // Nothing is logged in, so the form starts with no profile loaded.
        PersonalProfileActivity profile = open(PersonalProfileActivity.class);
        type(profile, R.id.email_content_edittext, "ospite@example.com");
        click(profile, R.id.edit_button);
        assertEquals(text(R.string.profile_update_user_error), message());
    }

    /** Logout clears plans, credentials, user, alerts and channels but p_all, and reopens main for a guest. */
    @Test
    public void logoutClearsEverythingAndReopensMainAsGuest() throws Exception {
        // A downloaded plan makes the logout show that it removes local plans too.
        login("utente");
        download(1201);
        PersonalProfileActivity profile = open(PersonalProfileActivity.class);
        // The logout is reached through the toolbar menu, and performIdentifierAction returns true
        // only if an item handled the id.
        assertTrue(((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_logout, 0));
        assertEquals(text(R.string.profile_logout_are_you_sure), message());
        // Nothing is cleared until the positive button confirms.
        answer(AlertDialog.BUTTON_POSITIVE);

        Intent reopen = shadowOf(profile).getNextStartedActivity();
        // The flags must equal CLEAR_TOP alone, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopen.getFlags());
        assertTrue(profile.isFinishing());
        assertFalse(manager().isPlanDownloaded(12));
        assertTrue(ElverexApp.getLocalPlanIdList().isEmpty());
        assertTrue(ElverexApp.isGuest());
        assertNull(ElverexApp.getPassword());
        assertNull(ElverexApp.loadUser(profile));
        assertTrue(ElverexApp.getLocalAlerts().isEmpty());
        // Of all subscribed channels only the general one stays.
        assertEquals(List.of("p_all"), channels());
        // Opening main with the intent the logout started shows the guest greeting.
        MainActivity main = open(MainActivity.class, reopen);
        assertEquals(text(R.string.welcome), text(main, R.id.menu_user_textview));
    }

    /** A contact picked from the phone is kept with the user; the same number again is refused; remove after confirming. */
    @Test
    public void familyContactPickedKeptRefusedTwiceAndRemoved() {
        login("utente");
        // Queries the activity makes on the contacts authority are answered by Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // With READ_CONTACTS already granted, the add button opens the picker straight away
        // instead of asking for the permission.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FamilyProfileActivity family = open(FamilyProfileActivity.class);
        ListView list = family.findViewById(R.id.contacts_listview);

        // Contact 7, the one with a single number.
        pick(family);
        List<FamilyContact> kept = ElverexApp.loadUser(family).getFamilyContacts();
        assertEquals(1, kept.size());
        assertEquals("Giulia Rossi", kept.get(0).getFirstname());
        assertEquals("055 123456", kept.get(0).getPhoneNumber());
        assertEquals(1, list.getCount());
        // The first row is built by the list's own adapter to read the number it shows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("055 123456", text(row, R.id.contact_number_textview));
        // the personal profile, loaded from the server, keeps the contact
        PersonalProfileActivity profile = open(PersonalProfileActivity.class);
        assertTrue(AppRun.waitUntil(() -> "Mario".equals(text(profile, R.id.first_name_content_edittext)), 10));
        // After the server profile has loaded, the contact is still kept on the device.
        assertEquals(1, ElverexApp.loadUser(family).getFamilyContacts().size());

        // Picking the same contact again is refused with a toast that names the number, and the
        // kept count stays at one.
        pick(family);
        assertEquals(String.format(text(R.string.contact_already_added), "055 123456"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ElverexApp.loadUser(family).getFamilyContacts().size());

        // The row built before still removes that contact; the first attempt is answered No and
        // must keep it.
        row.findViewById(R.id.contact_remove_button).performClick();
        assertEquals(text(R.string.profile_delete_family_mail_confirm), message());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, ElverexApp.loadUser(family).getFamilyContacts().size());
        row.findViewById(R.id.contact_remove_button).performClick();
        dialog();
        answer(AlertDialog.BUTTON_POSITIVE);
        // A confirmed removal empties both the stored list and the list view.
        assertTrue(ElverexApp.loadUser(family).getFamilyContacts().isEmpty());
        assertEquals(0, list.getCount());
    }

    /** A contact with no number is not kept; the contacts permission refused closes the screen. */
    @Test
    public void familyProfileKeepsNoNumberlessContactAndNeedsContactsPermission() {
        login("utente");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FamilyProfileActivity family = open(FamilyProfileActivity.class);
        // Contact 8 has no phone rows, so the pick keeps nothing.
        pick(family, "8");
        assertTrue(ElverexApp.loadUser(family).getFamilyContacts().isEmpty());

        // With the permission now denied, the add button asks for it instead of opening the
        // picker.
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        click(family, R.id.add_contacts_button);
        ShadowActivity.PermissionsRequest asked = shadowOf(family).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(asked.requestedPermissions));
        // Robolectric does not answer the request itself, so the test delivers a denial by calling
        // the activity's result method.
        family.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permissions_error), message());
        // Confirming the permissions error closes the family screen.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(family.isFinishing());
    }

    /**
     * Picks contact 7, the contact with a number.
     */
    static void pick(FamilyProfileActivity family) {
        pick(family, "7");
    }

    /** The user taps "add" and picks that contact in the phone's contact picker. */
    static void pick(FamilyProfileActivity family, String id) {
        click(family, R.id.add_contacts_button);
        // The intent the add button started; its action and data must be those of the system
        // contact picker.
        ShadowActivity.IntentForResult picker = shadowOf(family).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        // Hands back RESULT_OK with the contact's URI, as the picker would; for id "7" this is the
        // contacts content URI ending in /7.
        shadowOf(family).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // Lets the work posted by the result run before the caller asserts.
        idle();
    }

    /** The phone's contacts as its contacts app answers them: 7 Giulia Rossi with one number, 8 Paolo Rossi with none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A phone query yields a cursor of contact id and number, with a row only when the
            // selection is exactly "contact_id = ?" and the argument is "7"; any other phone query
            // gets an empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?").equals(selection) && "7".equals(args[0])) {
                    phones.addRow(new Object[]{7, "055 123456"});
                }
                return phones;
            }
            // Any other URI is answered as a single-contact lookup: last segment "7" gives contact
            // 7, every other segment gives contact 8.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow("7".equals(uri.getLastPathSegment()) ? new Object[]{7, "Giulia Rossi"} : new Object[]{8, "Paolo Rossi"});
            return contact;
        }

        @Override
        public boolean onCreate() {
            // True marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
