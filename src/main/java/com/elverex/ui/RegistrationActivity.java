/*
 * Collects an email and a password typed twice, and keeps the toolbar's done item enabled only
 * while all three fields are non-empty. On done it checks the email format, a minimum length of
 * eight characters and that both passwords match, then sends a registration request. The success
 * dialog, once confirmed, stores the credentials and the returned user and finishes with
 * RESULT_OK. Failures show a dialog chosen by error type. Two of the five term lines open the
 * terms of use or the privacy policy in a WebView activity.
 */
package com.elverex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.StatusCodeError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.RegistrationRequest;
import com.elverex.helper.NetworkHelper;
import com.elverex.helper.TermsHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.User;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.ut.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegistrationActivity extends ElverexActivity {

    /**
     * Null until onCreateOptionsMenu runs. enableDoneButton checks it because text changes can
     * fire before the menu exists.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ToolBar toolbar = findViewById(R.id.toolbar);
        toolbar.setPrimaryColorTitle(getString(R.string.app_name));
        toolbar.removeTitlePadding();
        ToolBarHelper.setToolBarActivity(this, toolbar);

        // One watcher is shared by all three fields, and only afterTextChanged acts, so every edit
        // rechecks the done item.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableDoneButton();
            }
        };

        EditText emailEditText = findViewById(R.id.emailEditText);
        emailEditText.addTextChangedListener(textWatcher);

        EditText passwordEditText = findViewById(R.id.passwordEditText);
        passwordEditText.addTextChangedListener(textWatcher);

        EditText retypePasswordEditText = findViewById(R.id.retypePasswordEditText);
        retypePasswordEditText.addTextChangedListener(textWatcher);

        customizeTermView();

        // The second term line opens the terms of use page, and the fourth opens the privacy
        // policy.
        findViewById(R.id.terms_2_TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(RegistrationActivity.this, WebViewActivity.class);
                i.putExtra("extra_path", ElverexApp.getHtmlAssetFilePath("terms_of_use.html"));
                startActivity(i);
            }
        });

        findViewById(R.id.terms_4_TextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegistrationActivity.this, WebViewActivity.class);
                i.putExtra("extra_path", ElverexApp.getHtmlAssetFilePath("privacy_policy.html"));
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        this.menu = menu;
        // Sets the starting state right after inflating; with all fields empty, done begins
        // disabled.
        enableDoneButton();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // No return here, so home calls finish and then falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_done) {
            validateAndRegister();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Formats term lines two and four with TermsHelper.formatTerm. It then passes all five views
     * with their texts, using the plain variants for two and four, to the display helper.
     */
    private void customizeTermView() {

        TermsHelper.formatTerm(this, R.id.terms_2_TextView, R.string.registration_terms_2);
        TermsHelper.formatTerm(this, R.id.terms_4_TextView, R.string.registration_terms_4);

        // The two lists are parallel: the text at index i belongs to the view at index i, so adds
        // must stay paired.
        List<TextView> textViewList = new ArrayList<TextView>();
        List<String> textList = new ArrayList<String>();

        textViewList.add(findViewById(R.id.terms_1_TextView));
        textList.add(getString(R.string.registration_terms_1));

        textViewList.add(findViewById(R.id.terms_2_TextView));
        textList.add(getString(R.string.registration_terms_2_plain));

        textViewList.add(findViewById(R.id.terms_3_TextView));
        textList.add(getString(R.string.registration_terms_3));

        textViewList.add(findViewById(R.id.terms_4_TextView));
        textList.add(getString(R.string.registration_terms_4_plain));


        textViewList.add(findViewById(R.id.terms_5_TextView));
        textList.add(getString(R.string.registration_terms_5));

        TermsHelper.displayRegistrationTextViewsAsBestAsYouCan(this, textViewList, textList);
    }

    private boolean thereAreEmptyFields() {
        EditText emailEditText = findViewById(R.id.emailEditText);
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        EditText retypePasswordEditText = findViewById(R.id.retypePasswordEditText);
        // length counts characters, so a field holding only spaces counts as filled and enables
        // done.
        return emailEditText.length() == 0 || passwordEditText.length() == 0 || retypePasswordEditText.length() == 0;
    }

    private void enableDoneButton() {
        if (menu != null && menu.findItem(R.id.menu_done) != null) {
            menu.findItem(R.id.menu_done).setEnabled(!thereAreEmptyFields());
        }
    }

    private boolean isEmailValid() {
        EditText emailEditText = findViewById(R.id.emailEditText);
        String email = emailEditText.getText().toString();
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // The whole string must match, so an address with a leading or trailing space fails.
        return pattern.matcher(email).matches();
    }

    private boolean passwordMatch() {
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        EditText retypePasswordEditText = findViewById(R.id.retypePasswordEditText);

        String password = passwordEditText.getText().toString();
        String retypePassword = retypePasswordEditText.getText().toString();
        // Exact, case-sensitive comparison of the two typed passwords.
        return password.equals(retypePassword);
    }

    private boolean isPasswordLongEnough()
    {
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        String password = passwordEditText.getText().toString();

        // More than 7 means at least 8: a 7-character password fails and an 8-character one
        // passes.
        if(password.length() > 7)
            return true;
        return false;
    }

    /**
     * Checks run in order, and the first failure shows its dialog and stops. For example, a bad
     * email with a short password reports only the email error.
     */
    private void validateAndRegister()
    {
        if(!isEmailValid())
        {
            DialogHelper.showDialog(this, getString(R.string.registration_email_error), null);
            return;
        }

        if(!isPasswordLongEnough())
        {
            DialogHelper.showDialog(this, getString(R.string.registration_password_length_error), null);
            return;
        }

        if(!passwordMatch())
        {
            DialogHelper.showDialog(this, getString(R.string.registration_password_mismatch), null);
            return;
        }

        register();
    }

    private void register() {

        // Without a connection the request is not sent and a no-network dialog is shown instead.
        if (NetworkHelper.networkNotConnected(this)) {
            DialogHelper.showDialog(this, getString(R.string.no_network_error), null);
            return;
        }

        EditText emailEditText = findViewById(R.id.emailEditText);
        // Captured as finals when the request is built, so the values stored on success are the
        // ones that were sent.
        final String emailAddress = emailEditText.getText().toString();

        EditText passwordEditText = findViewById(R.id.passwordEditText);
        final String password = passwordEditText.getText().toString();


        RegistrationRequest request = new RegistrationRequest(emailAddress, password, "", "");
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));

        request.setOnFinishListener(new OnFinishListener<User>() {
            @Override
            public void onFinish(final User response, boolean fromCache) {

                dialog.dismiss();

                DialogHelper.showDialog(RegistrationActivity.this, getString(R.string.registration_registration_success), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Here dialog is the clicked alert's own interface parameter, which
                        // shadows the progress dialog variable.
                        dialog.dismiss();

                        // Credentials and the user are stored only after the user taps the success
                        // dialog, not when the response arrives.
                        ElverexApp.storeUserCredentials(emailAddress, password);
                        ElverexApp.storeUser(RegistrationActivity.this, response);

                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {

                dialog.dismiss();

                // Status-code errors: 500 has its own text, and every other code gets the generic
                // one. Any other error, such as a timeout, shows the network error.
                if (error instanceof StatusCodeError) {

                    if (500 == ((StatusCodeError) error).getErrorCode()) {
                        DialogHelper.showDialog(RegistrationActivity.this, RegistrationActivity.this.getString(R.string.registration_registration_500_error), null);
                    } else {
                        DialogHelper.showDialog(RegistrationActivity.this, RegistrationActivity.this.getString(R.string.registration_registration_error), null);
                    }
                } else {
                    DialogHelper.showDialog(RegistrationActivity.this, RegistrationActivity.this.getString(R.string.network_error), null);
                }
            }
        });

        // Both listeners are attached before the request starts.
        Blowfish.start(request);
    }
}
