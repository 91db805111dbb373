/*
 * Shows and edits the user's personal profile. On creation, unless the user is a guest, a
 * LoginRequest fetches the user; updateUserViewInfo copies its fields into the form, and the user,
 * plus the locally kept family contacts, is stored. The edit button checks the email, reads every
 * field and sends an UpdateUserRequest built from them, the birthdate and the loaded user's social
 * ids, and the reply refills the form. Both requests check the network first and show a progress
 * dialog that their success and error callbacks dismiss. The birthdate is kept in a field that the
 * date dialog or a loaded profile changes, and the toolbar menu offers logout.
 */
package com.elverex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.LoginRequest;
import com.elverex.api.UpdateUserRequest;
import com.elverex.helper.FamilyContactHelper;
import com.elverex.helper.NetworkHelper;
import com.elverex.helper.ProfileHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.User;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.ut.helper.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PersonalProfileActivity extends ElverexActivity {
    private static final String TAG = PersonalProfileActivity.class.getSimpleName();

    /**
     * Formats the birthdate for display as day, standalone month name and year in the device
     * locale, e.g. 1 January 1983 in English.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("d LLLL yyyy", Locale.getDefault());
    /**
     * Formats the birthdate sent on save, with milliseconds and a numeric zone offset such as
     * +0100 at the end.
     */
    protected final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());

    /**
     * Starts at 1 January 1983, since GregorianCalendar counts months from 0. A guest, or a
     * profile with no birth date, still has a date to preset the picker and to send. A loaded date
     * or a picked one replaces it.
     */
    private Date birthdate = new GregorianCalendar(1983, 0, 1).getTime();
    private boolean showDatePicker = false;
    /**
     * Taken from the last user shown by updateUserViewInfo and sent as the id on save. It stays 0
     * while no profile has been shown, as for a guest.
     */
    private long userId;
    /**
     * Set only when the profile load succeeds. Saving reads its Facebook and Twitter ids from it,
     * and sends them empty, as no account, without it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_profile);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.profile_personal_title));
        ToolBarHelper.setToolBarActivity(this, toolBar);

        // Saving goes through the email check before any request is made.
        findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker = false;
                validateSaveAndUpdateView();
            }
        });

        findViewById(R.id.birthdate_content_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard of whichever field has focus, so it does not stay open
                // behind the date dialog.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The dialog opens on the current birthdate, and a picked date updates both the
                // label and the field.
                DialogHelper.showDateDialog(PersonalProfileActivity.this, birthdate, new DialogHelper.OnDateListener() {
                    @Override
                    public void onDate(Date date) {
                        updateBornDateView(date);
                    }
                });
            }
        });

        // Guests get no fetch, so the form keeps the layout's contents and the default birthdate.
        if (!ElverexApp.isGuest()) {
            // network call to get the data and fill all the fields
            getUserAndUpdateView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_logout) {
            logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    /**
     * Asks for confirmation first, and only the positive button logs out.
     */
    private void logout() {
        DialogHelper.showDialog(this, getString(R.string.profile_logout_are_you_sure), getString(R.string.logout), getString(R.string.abort), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ProfileHelper.logout(PersonalProfileActivity.this);
                        Intent intent = new Intent(PersonalProfileActivity.this, MainActivity.class);
                        // CLEAR_TOP removes the activities stacked above an existing MainActivity,
                        // so going back does not return to the profile after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // nothing
                        break;
                }
            }
        });
    }

    /**
     * Fetches the current user with a LoginRequest and fills the form from the reply. Without a
     * network connection it shows an error dialog and sends nothing. Only success sets user, so
     * after an error a save sends empty social ids.
     */
    private void getUserAndUpdateView() {

        if (NetworkHelper.networkNotConnected(this)) {
            DialogHelper.showDialog(this, getString(R.string.no_network_error), null);
            return;
        }

        LoginRequest request = new LoginRequest();
        final ProgressDialog dialog = ProgressDialog.show(PersonalProfileActivity.this, "", getString(R.string.loading));
        request.setOnFinishListener(new OnFinishListener<User>() {
            @Override
            public void onFinish(User response, boolean fromCache) {
                dialog.dismiss();
                user = response;
                updateUserViewInfo(response);
                // Stored after the form is filled, so the kept copy is the one just shown, with the
                // family contacts that only the stored user holds.
                user.getFamilyContacts().addAll(FamilyContactHelper.getUserFamilyContacts(PersonalProfileActivity.this));
                ElverexApp.storeUser(PersonalProfileActivity.this, user);
            }
        });

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                DialogHelper.showDialog(PersonalProfileActivity.this, getString(R.string.profile_get_user_error), null);
            }
        });

        Blowfish.start(request);
    }

    /**
     * Stops the save when the email box does not match Android's email pattern, and an empty box
     * does not match. Otherwise every form field is read as shown and passed on, with the
     * birthdate in isoFormat.
     */
    private void validateSaveAndUpdateView() {
        if (!isEmailValid()) {
            DialogHelper.showDialog(this, getString(R.string.profile_email_error), null);
            return;
        }

        EditText nameEditText = findViewById(R.id.first_name_content_edittext);
        EditText surnameEditText = findViewById(R.id.surname_content_edittext);
        EditText districtEditText = findViewById(R.id.district_content_edittext);
        EditText cityEditText = findViewById(R.id.city_content_edittext);
        EditText addressEditText = findViewById(R.id.street_content_edittext);
        EditText civicNumberEditText = findViewById(R.id.house_number_content_edittext);
        EditText innerIdentificationEditText = findViewById(R.id.intern_number_content_edittext);
        EditText phoneNumberEditText = findViewById(R.id.telephone_content_edittext);
        EditText mobileNumberEditText = findViewById(R.id.mobile_content_edittext);
        EditText emailEditText = findViewById(R.id.email_content_edittext);

        // The Facebook and Twitter ids are not on the form. They come from the loaded user, or are
        // sent as empty strings when none was loaded.
        updateUserInfo(nameEditText.getText().toString(), surnameEditText.getText().toString(),
                districtEditText.getText().toString(), cityEditText.getText().toString(),
                addressEditText.getText().toString(), civicNumberEditText.getText().toString(), innerIdentificationEditText.getText().toString(),
                phoneNumberEditText.getText().toString(), mobileNumberEditText.getText().toString(), emailEditText.getText().toString(),
                isoFormat.format(birthdate), user != null ? user.getIDFB() : "", user != null ? user.getIDTW() : "");
    }

    /**
     * The district box arrives as province and the city box as district. updateUserViewInfo uses
     * the same mapping to fill them, so when the reply refills the form each value goes back into
     * the box it came from.
     */
    private void updateUserInfo(String name, String surname, String province, String district, String address, String civicNumber, String innerIdentification, String phoneNumber, String mobileNumber, String email, String bornDate, String facebookId, String twitterId) {
        if (NetworkHelper.networkNotConnected(this)) {
            DialogHelper.showDialog(this, getString(R.string.no_network_error), null);
            return;
        }

        // userId is whatever the last shown profile held, or 0 if none was shown.
        UpdateUserRequest request = new UpdateUserRequest(userId, email, name, surname, bornDate, province, district, address, civicNumber, innerIdentification, phoneNumber, mobileNumber, facebookId, twitterId);
        final ProgressDialog dialog = ProgressDialog.show(PersonalProfileActivity.this, "", getString(R.string.loading));
        request.setOnFinishListener(new OnFinishListener<User>() {
            @Override
            public void onFinish(User response, boolean fromCache) {
                dialog.dismiss();
                // The reply refills the form but does not replace user, so later saves still take
                // the social ids from the first load.
                updateUserViewInfo(response);
            }
        });

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                DialogHelper.showDialog(PersonalProfileActivity.this, getString(R.string.profile_update_user_error), null);
            }
        });

        Blowfish.start(request);
    }

    /**
     * Copies a user into the form and records its id. Every text box is overwritten. The birthdate
     * label and field change only when the user has a birth date, so a missing date keeps the
     * previous one. The login name fills the email box and is also passed to ElverexApp as the
     * username.
     */
    private void updateUserViewInfo(User data) {
        userId = data.getUserId();

        EditText nameEditText = findViewById(R.id.first_name_content_edittext);
        EditText surnameEditText = findViewById(R.id.surname_content_edittext);
        TextView birthdateTextView = findViewById(R.id.birthdate_content_textview);
        EditText districtEditText = findViewById(R.id.district_content_edittext);
        EditText cityEditText = findViewById(R.id.city_content_edittext);
        EditText addressEditText = findViewById(R.id.street_content_edittext);
        EditText civicNumberEditText = findViewById(R.id.house_number_content_edittext);
        EditText innerIdentificationEditText = findViewById(R.id.intern_number_content_edittext);
        EditText phoneNumberEditText = findViewById(R.id.telephone_content_edittext);
        EditText mobileNumberEditText = findViewById(R.id.mobile_content_edittext);
        EditText emailEditText = findViewById(R.id.email_content_edittext);

        nameEditText.setText(data.getName());
        surnameEditText.setText(data.getSurname());
        if (data.getBornDate() != null) {
            String strDate = dateFormat.format(data.getBornDate());
            birthdate = data.getBornDate();
            birthdateTextView.setText(strDate);
        }
        districtEditText.setText(data.getProvince());
        cityEditText.setText(data.getDistrict());
        addressEditText.setText(data.getAddress());
        civicNumberEditText.setText(data.getCivicNumber());
        innerIdentificationEditText.setText(data.getInnerIdentification());
        phoneNumberEditText.setText(data.getPhoneNumber());
        mobileNumberEditText.setText(data.getMobileNumber());
        emailEditText.setText(data.getLoginName());

        ElverexApp.setUsername(data.getLoginName());
    }

    /**
     * Reads the email box at call time, so the check sees any unsaved edits.
     */
    private boolean isEmailValid() {
        EditText emailEditText = findViewById(R.id.email_content_edittext);
        String email = emailEditText.getText().toString();

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Changes label and field together, so the label shows the same date that a save will send.
     */
    private void updateBornDateView(Date date) {
        TextView birthdateTextView = findViewById(R.id.birthdate_content_textview);
        birthdateTextView.setText(dateFormat.format(date));
        birthdate = date;
    }
}
