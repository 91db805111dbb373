/*
 * Shows a two-button dialog with a push alert's description as its message. Choosing the positive
 * button opens the detail screen for the given alert id.
 */
package com.elverex.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elverex.R;
import com.elverex.ui.AlertDetailActivity;

import it.app3.android.ut.helper.DialogHelper;

public class PushHelper {

    public static void showPushDialog(final Activity a, final long alertId, String description){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts the detail screen, and any other button does
                // nothing here.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(a, AlertDetailActivity.class);
                    // The id is stored as a long under this key, so the detail screen must read it
                    // with the same key and type.
                    intent.putExtra("EXTRA_ALERT_ID", alertId);

                    a.startActivity(intent);
                }
            }
        };

        DialogHelper.showDialog(a,
                description,
                a.getString(R.string.read_all),
                a.getString(R.string.abort),
                listener);
    }
}
