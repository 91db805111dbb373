/*
 * Shows a confirm dialog asking the user to sign in, and opens the login and registration screen
 * when the user accepts.
 */
package com.elverex.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elverex.R;
import com.elverex.ui.LoginRegistrationActivity;

import it.app3.android.ut.helper.DialogHelper;

public class DialogLoginHelper {

    protected static final String TAG = DialogLoginHelper.class.getSimpleName();

    public static void show(final Activity activity) {
        DialogHelper.showDialog(activity, "Entra in Elverex per accedere a questa funzionalità", activity.getString(R.string.ok), activity.getString(R.string.abort), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the negative (abort) one opens the login screen.
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    Intent intent = new Intent(activity, LoginRegistrationActivity.class);
                    intent.putExtra("extra_create_main_activity", true);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
