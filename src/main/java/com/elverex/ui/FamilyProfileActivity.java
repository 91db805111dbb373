/*
 * Lists the user's family contacts and lets the user add one from the device contacts or remove
 * one. Adding goes through a permission check. With READ_CONTACTS granted, the system contact
 * picker starts at once. Otherwise the permission is requested and the picker starts only if every
 * requested permission is granted, while a refusal shows a dialog that closes the screen. The
 * picked contact's name and a phone number are saved through FamilyContactHelper, and every change
 * reloads the whole list from it in fillUserContacts.
 */
package com.elverex.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.elverex.ElverexActivity;
import com.elverex.R;
import com.elverex.dto.FamilyContactDto;
import com.elverex.helper.FamilyContactHelper;
import com.elverex.helper.PermissionHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.FamilyContact;
import com.elverex.model.Permission;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class FamilyProfileActivity extends ElverexActivity implements FamilyContactDto.FamilyContactListener {
    private static final String TAG = FamilyProfileActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from any other permission
     * request.
     */
    public static final int REQUEST_CODE_ASK_CONTACTS_PERMISSIONS = 1987;

    /**
     * Request code of the picker, matched in onActivityResult.
     */
    private static final int PICK_CONTACT_REQUEST = 2004;
    /**
     * Each row wraps a FamilyContact in a FamilyContactDto whose listener is this activity, so a
     * row's remove button reaches onRemoveButtonClick.
     */
    private SimpleDtoAdapter<FamilyContact, FamilyContactDto> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_profile);

        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.settings_family_profile));
        ToolBarHelper.setToolBarActivity(this, toolBar);
        adapter = new SimpleDtoAdapter<FamilyContact, FamilyContactDto>(this);
        findViewById(R.id.add_contacts_button).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The list holds only READ_CONTACTS, and the same list is both checked and, if
                // needed, requested.
                List<Permission> permissions = createPermissionList();

                if(PermissionHelper.hasPermission(FamilyProfileActivity.this, permissions))
                    startPickerContent();
                else
                    askPermissionToUser(permissions);
            }
        });
        ((ListView)findViewById(R.id.contacts_listview)).setAdapter(adapter);
        fillUserContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if( requestCode == REQUEST_CODE_ASK_CONTACTS_PERMISSIONS){
            // If any permission is refused, an error dialog appears and its button finishes the
            // activity.
            if(!PermissionHelper.areAllPermissionGranted(grantResults))
                DialogHelper.showDialog(
                        this,
                        getString(R.string.permissions_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );
            else
                startPickerContent();
        }

    }

    private void askPermissionToUser(List<Permission> permissions){
        PermissionHelper.askPermissionsToUser(this, permissions, REQUEST_CODE_ASK_CONTACTS_PERMISSIONS);
    }

    private List<Permission> createPermissionList() {
        List<Permission> permissions = new ArrayList<>();

        permissions.add(
                new Permission(
                        android.Manifest.permission.READ_CONTACTS,
                        getString(R.string.permission_contacts)
                )
        );

        return permissions;
    }

    private void startPickerContent(){
        // ACTION_PICK on the contacts URI returns the chosen contact's URI as the result data,
        // which contactPicked reads.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void fillUserContacts(){
        // The list is rebuilt from scratch each time, so both adds and deletes show.
        adapter.clear();
        for(FamilyContact contact: FamilyContactHelper.getUserFamilyContacts(this))
            adapter.add(new FamilyContactDto(contact, this));
        adapter.notifyDataSetChanged();
    }

    private void contactPicked(Intent data) {
        Cursor cursor;
        ContentResolver contentResolver = getContentResolver();
        // Any exception while reading the contact is caught below and only printed, so no contact
        // is added.
        try {
            String phoneNo;
            String name;

            Uri uri = data.getData();
            // The first query reads the picked contact's row for its id and display name.
            cursor = contentResolver.query(uri, null, null, null, null);
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            name = cursor.getString(nameIndex);

            String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
            String[] params = new String[]{id};
            cursor.close();

            // The second query lists that contact's phone rows. The loop keeps only the last
            // number, so a contact with three numbers is saved with the third.
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, params, null);
            phoneNo = "";
            while (cursor.moveToNext()) {
                phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            }
            cursor.close();

            // A contact without any phone row keeps the empty string and is not saved, but the
            // list is still reloaded. The empty string passed in is the contact's second field.
            if(!phoneNo.isEmpty())
                FamilyContactHelper.addContactToUser(this, new FamilyContact(name, "", phoneNo));

            fillUserContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Only a successful pick that returns data is handled here. A cancelled pick or another
        // request code goes to the superclass.
        if(reqCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK && data != null)
            contactPicked(data);
        else super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onRemoveButtonClick(final FamilyContact contact) {

        DialogHelper.showDialog(
                this,
                getString(R.string.profile_delete_family_mail_confirm),
                getString(R.string.profile_delete_family_mail_delete),
                getString(R.string.profile_delete_family_mail_keep),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes, and the list reloads only when the
                        // helper reports that the deletion succeeded.
                        if(which == DialogInterface.BUTTON_POSITIVE)
                            if(FamilyContactHelper.deleteContactFromUser(FamilyProfileActivity.this, contact))
                                fillUserContacts();
                    }
                }
        );
    }
}
