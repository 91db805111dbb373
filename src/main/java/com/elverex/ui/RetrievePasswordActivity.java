/*
 * Lets a user request a password reset for an email address. Each edit of the email field
 * re-evaluates the toolbar's done item, which is enabled only while the field is non-empty.
 * Pressing the done item checks the address against the platform email pattern and checks
 * connectivity, then sends a RetrievePasswordRequest through Blowfish while a progress dialog is
 * shown. The menu reference is stored in onCreateOptionsMenu so the text watcher can reach the
 * item, and until then enabling does nothing. On success a message is shown whose button closes
 * the screen; a status-code error shows either a 404-specific or a generic message, and any other
 * error only dismisses the progress dialog.
 */
package com.elverex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.StatusCodeError;

import com.elverex.ElverexActivity;
import com.elverex.R;
import com.elverex.api.RetrievePasswordRequest;
import com.elverex.helper.NetworkHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.ut.helper.DialogHelper;

public class RetrievePasswordActivity extends ElverexActivity {

    /**
     * Set in onCreateOptionsMenu and null until then, which is why setDoneButtonEnable checks it
     * before use.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.app_name));
        toolBar.removeTitlePadding();
        ToolBarHelper.setToolBarActivity(this,toolBar);
        EditText emailEditText =findViewById(R.id.emailEditText);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the done item follows the field's emptiness; deleting
                // the last character disables it.
                setDoneButtonEnable();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no return after finish(), so a home press also goes on to the menu_done check
        // and the super call.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_done) {
            // Address validation happens only here, so an enabled done item does not mean the
            // address is valid.
            validateAndRetrievePassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done,menu);
        this.menu= menu;
        // The field may already hold text when the menu is first built, so the item's initial
        // enabled state is set here instead of waiting for an edit.
        if(menu != null && menu.findItem(R.id.menu_done) != null){
            menu.findItem(R.id.menu_done).setTitle(getString(R.string.retrieve_password_email_restore_button));
            setDoneButtonEnable();
        }
        return true;
    }
    private boolean isEmailEmpty() {
        EditText emailEditText = findViewById(R.id.emailEditText);
        // Only a length of zero counts as empty: "   " enables the done item, but
        // validateAndRetrievePassword then rejects it.
        return emailEditText.getText().toString().length() == 0;
    }
    private boolean isEmailValid() {
        EditText emailEditText = findViewById(R.id.emailEditText);
        String email = emailEditText.getText().toString();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    private void validateAndRetrievePassword() {
        if(!isEmailValid()){
            DialogHelper.showDialog(
                    this
                    , getString(R.string.retrieve_password_email_error), null);
            return;
        }
        retrievePassword();
    }
    private void retrievePassword() {
        // Checked before the request and the progress dialog are created, so nothing is shown
        // except the error when offline.
        if(NetworkHelper.networkNotConnected(this)){
            DialogHelper.showDialog(
                    this
                    , getString(R.string.no_network_error), null);
            return;
        }
        EditText emailEditText = findViewById(R.id.emailEditText);
        String email = emailEditText.getText().toString();
        RetrievePasswordRequest request = new RetrievePasswordRequest(email);
        // Both listeners capture this dialog and dismiss it first, so it closes on success and on
        // either kind of error.
        ProgressDialog progressDialog  = ProgressDialog.show(this,"",getString(R.string.loading));
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean data, boolean fromCache) {
                progressDialog.dismiss();
                DialogHelper.showDialog(
                        RetrievePasswordActivity.this
                        , getString(R.string.retrieve_password_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The screen closes only when the user taps the success dialog's
                                // button, not when the request finishes.
                                RetrievePasswordActivity.this.finish();
                            }
                        });

            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {

                progressDialog.dismiss();
                if(error instanceof StatusCodeError){
                    // A 404 status gets its own message; every other status code gets the generic
                    // network message.
                    if(404 ==((StatusCodeError) error).getErrorCode()){
                        DialogHelper.showDialog(
                                 RetrievePasswordActivity.this
                                , getString(R.string.retrieve_password_404_error), null);
                    }else{
                        DialogHelper.showDialog(
                                 RetrievePasswordActivity.this
                                , getString(R.string.retrieve_password_network_error), null);
                    }
                }

            }
        });
        // Both listeners are attached before the request is started.
        Blowfish.start(request);

    }
    private void setDoneButtonEnable() {
        if(menu != null && menu.findItem(R.id.menu_done) != null){
            menu.findItem(R.id.menu_done).setEnabled(!isEmailEmpty());
        }
    }
}
