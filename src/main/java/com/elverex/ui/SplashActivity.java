/*
 * Runs at launch: it first purges the image cache if the stored purge date is more than a day old,
 * then requires fine and coarse location permission before going on. Once both are granted it
 * tints the progress bar, starts LocationHelper and downloads the alert list, storing only alerts
 * for plan 0 through AlertHelper. Whether the download succeeds or fails, it waits 1200 ms and
 * then opens LoginRegistrationActivity for guests or MainActivity otherwise, finishing itself. If
 * a permission is denied, an error dialog is shown whose button closes the activity.
 */
package com.elverex.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.FetchAlertListRequest;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.PermissionHelper;
import com.elverex.model.Alert;
import com.elverex.model.Permission;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.android.ut.helper.LocationHelper;
import it.app3.android.ut.store.AndroidStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends ElverexActivity {


    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    private static final long CACHE_EXPIRE_MILLIS = 1000L * 60 * 60 * 24; // 24 ore
    /**
     * Persistent-store key for the date the cache window starts from, which is the last purge or
     * the first launch.
     */
    private static final String CACHE_DATE = "cache-date";


    /**
     * Lets onRequestPermissionsResult recognise the answer to this permission request.
     */
    public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 100;
    private static final int SPLASH_DELAY_MILLIS = 1200;

    private LinearLayout updateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs on every creation, before the permission check.
        clearImageCache();

        updateLayout = findViewById(R.id.update_layout);

        List<Permission> mandatoryPermissionList = createPermissionList();
        // When both permissions are already held, no system dialog is shown and startup continues
        // at once.
        if (PermissionHelper.hasPermission(this, mandatoryPermissionList)) {
            onAllPermissionAccepted();
        } else {
            askPermissionToUser(mandatoryPermissionList);
        }


    }

    /**
     * Chiede i mandatory all'utente.
     */
    private void askPermissionToUser(List<Permission> mandatoryPermissionList) {
        PermissionHelper.askPermissionsToUser(this, mandatoryPermissionList, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
    }

    /**
     * Callback della {@link #askPermissionToUser(List)}.
     *
     * @param requestCode  codice della richiesta
     * @param permissions  La richieste
     * @param grantResults I risultati
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
                // A single denial of either location permission is enough to show the error and
                // end the activity.
                if (!PermissionHelper.areAllPermissionGranted(grantResults)) {
                    DialogHelper.showDialog(
                            this,
                            getString(R.string.permissions_error),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    onAllPermissionAccepted();
                }
                break;
            default:
                break;
        }
    }

    /**
     * All mandatory permission accepted
     */
    private void onAllPermissionAccepted() {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        Drawable drawable = progressBar.getIndeterminateDrawable();

        int color = ContextCompat.getColor(this, R.color.white);
        // SRC_IN keeps the spinner's shape and replaces its colour with white.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        LocationHelper.get().start(this);

        getAlertElverex();
    }

    /**
     * Scarica gli alert, salva quelli generali e poi va avanti
     */
    private void getAlertElverex() {
        showProgress();
        FetchAlertListRequest request = new FetchAlertListRequest();
        request.setOnFinishListener(new OnFinishListener<List<Alert>>() {
            @Override
            public void onFinish(List<Alert> data, boolean fromCache) {
                for (Alert alert : data) {
                    // Alerts are kept only if they match plan id 0; all others are skipped.
                    if (alert.isForPlan(0L)) {
                        AlertHelper.addAlert(SplashActivity.this, alert);
                    }
                }
                goHomeDelayed();
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                // A failed download does not block startup; the app goes on with no alerts stored.
                goHomeDelayed();
            }
        });
        Blowfish.start(request);
    }

    /**
     * Dopo un ts aspetta e va avanti
     */
    private void goHomeDelayed() {

        Runnable splashRunnable = new Runnable() {
            @Override
            public void run() {
                goToMainOrLoginActivity();
            }
        };


        // The no-argument Handler uses the Looper of the calling thread, so the runnable runs on
        // the thread that delivered the listener callback, 1200 ms later.
        new Handler().postDelayed(splashRunnable, SPLASH_DELAY_MILLIS);
    }

    /**
     * Vai alla activity giusta. {@link LoginRegistrationActivity} o {@link MainActivity}
     */
    private void goToMainOrLoginActivity() {
        if (ElverexApp.isGuest()) {
            Intent loginActivity = new Intent(this, LoginRegistrationActivity.class);
            // This extra is set only on the guest path.
            loginActivity.putExtra("extra_create_main_activity", true);
            startActivity(loginActivity);
        } else {
            Intent homeActivity = new Intent(this, MainActivity.class);
            startActivity(homeActivity);
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }


    /**
     * Display progress.
     */
    private void showProgress() {
        // Posting to the UI thread lets this be called from any thread, since view visibility can
        // only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Crea la lista che contiene i permessi mandatory da accettare
     */
    private List<Permission> createPermissionList() {
        List<Permission> permissionList = new ArrayList<>();
        permissionList.add(new Permission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.permission_position)));
        permissionList.add(new Permission(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.permission_position)));
        return permissionList;
    }


    /**
     * Cancella le immagini chachate se sono passate da parecchio
     */
    private void clearImageCache() {
        AndroidStore androidStore = new AndroidStore(this);
        Date cacheDate = (Date)
                androidStore.loadObject(CACHE_DATE, AndroidStore.StoreType.Persistent);
        Date now = new Date();

        // On the first launch no date is stored; treating it as now means nothing is purged and
        // now becomes the stored date.
        if (cacheDate == null) {
            cacheDate = now;
        }

        // With a date stored 25 hours ago the difference is 90,000,000 > 86,400,000, so the files
        // are deleted and now is stored. With 2 hours ago the else branch keeps the old date, so
        // the 24 hours count from the last purge rather than the last launch. A date later than
        // now (clock set back) fails before() and is kept as it is.
        if (cacheDate.before(now) && (now.getTime() - cacheDate.getTime()) > CACHE_EXPIRE_MILLIS) {
            File cache = new File(getApplicationContext().getCacheDir(), ElverexApp.CACHE_DIR);
            if (cache.isDirectory()) {
                for (File file : cache.listFiles()) {
                    file.delete();
                }
            }
        } else {
            now = cacheDate;
        }
        // Written on every launch, either as the new purge time or as the unchanged old date.
        androidStore.storeObject(CACHE_DATE, now, AndroidStore.StoreType.Persistent);

    }

}
