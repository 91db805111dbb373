package com.elverex.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.UnauthorizedError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.LoginRequest;
import com.elverex.helper.NetworkHelper;
import com.elverex.helper.ProfileHelper;
import com.elverex.model.User;

import it.app3.android.ut.helper.DialogHelper;

/**
 * Login with e-mail and password, or go on as a guest. From here the user also reaches the
 * registration and the password recovery. With "extra_create_main_activity" the main screen opens
 * when this one is done.
 */
public class LoginRegistrationActivity extends ElverexActivity {
    private static final String TAG = LoginRegistrationActivity.class.getSimpleName();

    public static final String EXTRA_CREATE_MAIN_ACTIVITY = "extra_create_main_activity";
    private static final int REQ_CODE_REGISTRATION = 1;
    private static final int MIN_PASSWORD_LENGTH = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_registration);

        findViewById(R.id.loginTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.laterTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        findViewById(R.id.forgotPasswordTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginRegistrationActivity.this, RetrievePasswordActivity.class));
            }
        });
        findViewById(R.id.emailRegistrationTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginRegistrationActivity.this, RegistrationActivity.class), REQ_CODE_REGISTRATION);
            }
        });
    }

    private void login() {
        String email = ((EditText) findViewById(R.id.emailEditText)).getText().toString();
        String password = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogHelper.showDialog(this, getString(R.string.login_email_error), null);
            return;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            DialogHelper.showDialog(this, getString(R.string.login_password_length_error), null);
            return;
        }
        if (NetworkHelper.networkNotConnected(this)) {
            DialogHelper.showDialog(this, getString(R.string.no_network_error), null);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        LoginRequest request = new LoginRequest(email, password);
        request.setOnFinishListener(new OnFinishListener<User>() {
            @Override
            public void onFinish(User user, boolean isInCache) {
                progressDialog.dismiss();
                // A new session: what the previous one kept goes, the credentials just sent stay.
                ProfileHelper.logoutBeforeLogin(LoginRegistrationActivity.this);
                ProfileHelper.login(LoginRegistrationActivity.this, user);
                done();
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                progressDialog.dismiss();
                // LoginRequest stored the credentials it sent: wrong ones are not kept.
                ElverexApp.clearUserCredentials();
                DialogHelper.showDialog(LoginRegistrationActivity.this, getString(error instanceof UnauthorizedError ? R.string.login_login_401_error : R.string.login_login_error), null);
            }
        });
        Blowfish.start(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registration stored the credentials and the user.
        if (requestCode == REQ_CODE_REGISTRATION && resultCode == RESULT_OK) {
            User user = ElverexApp.loadUser(this);
            if (user != null) {
                ProfileHelper.login(this, user);
            }
            done();
        }
    }

    private void done() {
        if (getIntent().getBooleanExtra(EXTRA_CREATE_MAIN_ACTIVITY, false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
