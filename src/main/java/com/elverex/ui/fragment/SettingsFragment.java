/*
 * Settings screen with buttons for the map view choice, personal and family profile editing, and a
 * logout confirmation; it also shows the app version name and code. The map choice opens a
 * single-choice dialog preset from ElverexPreferences. The tapped row is kept in selectedValue and
 * written with setMapLayout only when the positive button is pressed, so dismissing the dialog
 * leaves the preference unchanged. The profile buttons open their activities for signed-in users
 * and show the login dialog to guests.
 */
package com.elverex.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elverex.ElverexApp;
import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.helper.DialogLoginHelper;
import com.elverex.ui.FamilyProfileActivity;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PersonalProfileActivity;

import it.app3.android.ut.helper.DialogHelper;

/**
 * Pannello per le impostazioni generali.
 */

public class SettingsFragment extends Fragment {

    protected static final String TAG = "SettingsFragment";

    /**
     * Created in onViewCreated and null before that; only click handlers, which run later, read
     * it.
     */
    private ElverexPreferences prefs;

    /**
     * Row currently chosen in the open choice dialog. It is reset to the stored value whenever a
     * dialog opens, and the positive button reads it.
     */
    private int selectedValue;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupToolbar(getString(R.string.settings_title));
        }
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must be set before any click can reach setMapView, which reads prefs.getMapLayout().
        prefs = new ElverexPreferences(getActivity());

        view.findViewById(R.id.map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapView();
            }
        });
        view.findViewById(R.id.personal_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPersonalProfile();
            }
        });
        view.findViewById(R.id.family_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editFamilyProfile();
            }
        });

        view.findViewById(R.id.facebook_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showDialog(getActivity(), "Vuoi effettuare il logout da facebook?",
                        getString(R.string.yes), getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "Utente facebook rimosso correttamente.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        try {
            // Looks up this app's own package to build the version label. If the lookup throws
            // NameNotFoundException, the stack trace is printed and the version view keeps its
            // layout text.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            TextView version = view.findViewById(R.id.version);
            // Produces a label such as "V. 1.2(34)" from versionName 1.2 and versionCode 34.
            version.setText("V. " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setMapView() {
        // The stored layout value is the row's position in this array: 0 is standard, 1 is
        // satellite, 2 is hybrid. getMapLayout must return an index in that range for the matching
        // row to be preselected.
        showDialogAndUpdatePreferences(getActivity(), getString(R.string.settings_map_view), new String[]{getString(R.string.settings_map_view_standard),
                        getString(R.string.settings_map_view_satellite), getString(R.string.settings_map_view_hybrid)}, prefs.getMapLayout(),
                R.id.map_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the tapped row; nothing is saved until the positive button
                        // is pressed.
                        selectedValue = which;
                    }
                });
    }

    private void editPersonalProfile() {
        // Guests cannot edit a profile, so they get the login dialog instead of the editor.
        if (ElverexApp.isGuest()) {
            DialogLoginHelper.show(getActivity());
        } else {
            startActivity(new Intent(getActivity(), PersonalProfileActivity.class));
        }
    }

    private void editFamilyProfile() {
        if (ElverexApp.isGuest()) {
            DialogLoginHelper.show(getActivity());
        } else {
            startActivity(new Intent(getActivity(), FamilyProfileActivity.class));
        }
    }

    /**
     * idButton decides which preference the positive button writes. Only map_button is handled, so
     * with any other id the dialog closes without saving.
     */
    private void showDialogAndUpdatePreferences(Context context, String title, String[] choices, int selectedId, final int idButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Reset here so that pressing the positive button without tapping a row saves the current
        // value again, not a choice left over from an earlier dialog.
        selectedValue = selectedId;
        // The same listener receives the zero-based index of each tapped row.
        builder.setSingleChoiceItems(choices, selectedId, listener);
        builder.setPositiveButton(R.string.settings_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (idButton == R.id.map_button) {
                    prefs.setMapLayout(selectedValue);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
