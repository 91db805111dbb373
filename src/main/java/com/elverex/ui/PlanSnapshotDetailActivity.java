/*
 * Shows one plan snapshot passed in the launching intent and lets the user download it, or update
 * an installed copy when a nonzero update version id extra is present. In update mode the snapshot
 * is first fetched again by that version id and the view is redrawn. A download goes through the
 * shared download manager, whose listener callbacks swap the button for a progress bar and record
 * the plan locally on success. First downloads also subscribe to the plan's notification channel.
 * Plan info and alerts are then fetched, and the packet id is returned to the caller. While the
 * progress bar is visible and below 100, back and home are ignored.
 */
package com.elverex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.FetchSingleSnapshotPlanRequest;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.OneSignalHelper;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.widget.PlanHeader;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.ut.helper.DialogHelper;

public class PlanSnapshotDetailActivity extends ElverexActivity {


    public static final int PLAN_SHAPSHOT_DETAIL = 1008;

    private static final String TAG = "Plan SNAPSHOT Detail";

    public static final String EXTRA_PLAN_SHAPSHOT = "PLAN_SHAPSHOT";
    public static final String EXTRA_UPDATE_VERSION_LONG = "EXTRA_UPDATE_VERSION_LONG";

    /**
     * Loading dialog for the plan info step. It is created in that listener's downloadStarted and
     * dismissed on finish or error.
     */
    private ProgressDialog dialog;

    /**
     * Built when the activity object is constructed, before onCreate, with the activity as
     * context. stopDownload asks ElverexApp for the instance again instead of using this field.
     */
    private final DownloadManager downloadManager = ElverexApp.getDownloadManagerInstance(this);


    private Button downloadButton;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private PlanSnapshot planSnapshot;
    /**
     * Null or 0 means a first download. Any other value is the version being updated to, and it
     * changes how finish, error and stop behave.
     */
    private Long versionIdUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_snapshot_detail);
        ToolBar toolbar = findViewById(R.id.toolbar);
        toolbar.setTransparentBg();
        ToolBarHelper.setToolBarActivity(this, toolbar);
        progressBar = findViewById(R.id.download_progressbar);
        progressLayout = findViewById(R.id.progress_layout);

        TextView downloadCancel = findViewById(R.id.download_cancel_textview);
        downloadCancel.setPaintFlags(downloadCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        downloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only raises the manager's stop flag. The UI and, for a first download, the
                // stored data are reset later, in the downloadStopped or downloadError callback.
                downloadManager.setStopDownloads(true);
            }
        });
        downloadButton = findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPlan();
            }
        });
        // Without the snapshot extra, planSnapshot stays null and no header or image is set up.
        if (getIntent().getExtras().containsKey(EXTRA_PLAN_SHAPSHOT)) {
            planSnapshot = (PlanSnapshot) getIntent().getExtras().get(EXTRA_PLAN_SHAPSHOT);
            if (getIntent().getExtras().containsKey(EXTRA_UPDATE_VERSION_LONG)) {
                // getLong falls back to 0 and is boxed, so the value is never null here. For
                // example, an extra of 42 sets the update label and refetches version 42.
                versionIdUpdate = getIntent().getExtras().getLong(EXTRA_UPDATE_VERSION_LONG, 0);
                if (versionIdUpdate != null && versionIdUpdate != 0) {
                    downloadButton.setText(getString(R.string.dto_plan_snapshot_update));
                    // The fetch is asynchronous, so updateView below first draws the snapshot from
                    // the intent; the fetched one redraws it later.
                    updatePlanSnapshot();
                }
            }
            updateView();
            if (planSnapshot != null)
                Log.d(TAG, planSnapshot.toString());
        }

    }

    /**
     * Fills the header and the large image from the current planSnapshot. In update mode it runs a
     * second time once the fetch succeeds.
     */
    private void updateView() {
        PlanHeader planHeader = findViewById(R.id.plan_header);
        planHeader.setup(planSnapshot);

        PlanSnapshotImageHelper.loadImgBig(this, findViewById(R.id.plan_snapshot_imageview), planSnapshot);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen only when no download is running, but the call still falls
            // through to the superclass either way.
            if (!isDownloading()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!isDownloading()) {
            super.onBackPressed();
        }
    }

    /**
     * Starts a download of planSnapshot, passing versionIdUpdate so the manager can tell an update
     * from a first download. Without an external files directory it only shows an error dialog.
     * showProgress, stopDownload and the finish step post their view work through runOnUiThread.
     */
    private void downloadPlan() {
        if (getExternalFilesDir(null) == null) {
            DialogHelper.showDialog(PlanSnapshotDetailActivity.this, getString(R.string.snapshot_detail_download_error_no_ext_files_dir), null);
            return;
        }

        downloadManager.downloadPlan(this, planSnapshot, versionIdUpdate, new DownloadManager.DownloadListener() {
            @Override
            public void downloadStarted() {
                showProgress();
            }

            @Override
            public void downloadError() {
                stopDownload();
            }

            @Override
            public void downloadProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void downloadFinished() {
                // Uses the current snapshot; in update mode this is the refetched one if that
                // request has already succeeded.
                PlanData planData = new PlanData(planSnapshot.getPacketId(), planSnapshot.getVersionId());

                // An update replaces the existing local list entry. A first download adds a new
                // entry and subscribes to the plan's channel.
                if (versionIdUpdate != null && versionIdUpdate != 0) {
                    ElverexApp.updateLocalPlanIdList(planData);
                } else {
                    ElverexApp.addToLocalPlanIdList(planData);


                    OneSignalHelper.subscribePlanChannel(planData);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Plan info and alerts are fetched only after the local plan list has been
                        // changed.
                        downloadPlanInfo();
                    }
                });
            }

            @Override
            public void downloadStopped() {
                stopDownload();
            }
        });
    }

    /**
     * Resetting the bar to 0 while the layout is visible makes isDownloading report true, which
     * blocks back and home.
     */
    private void showProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }
        });
    }

    private void stopDownload() {
        // Runs on error or on cancel. A first download drops the plan data, its local list entry
        // and its alerts by packet id; an update keeps the installed plan. Then the button shows
        // again.
        if (versionIdUpdate == null || versionIdUpdate == 0) {
            ElverexApp.getDownloadManagerInstance(this).removePlan(planSnapshot.getPacketId());
            ElverexApp.removeFromLocalPlanIdList(planSnapshot.getPacketId());
            AlertHelper.removePlanAlerts(planSnapshot.getPacketId());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Second step after the files arrive: fetches info and alerts for the packet id as a string.
     * Progress and stop callbacks are ignored. On error the user confirms a network error dialog
     * and the screen closes with RESULT_CANCELED, even though the plan data is already recorded.
     */
    private void downloadPlanInfo() {
        downloadManager.downloadPlanInfoAndAddAlerts(this, String.valueOf(planSnapshot.getPacketId()), new DownloadManager.DownloadListener() {
            @Override
            public void downloadProgress(int progress) {

            }

            @Override
            public void downloadStopped() {

            }

            @Override
            public void downloadStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = ProgressDialog.show(PlanSnapshotDetailActivity.this, "", getString(R.string.loading));
                    }
                });
            }

            @Override
            public void downloadFinished() {
                completeDownload();
            }

            @Override
            public void downloadError() {
                dialog.dismiss();
                DialogHelper.showDialog(PlanSnapshotDetailActivity.this, getString(R.string.network_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Dismisses the loading dialog and shows the success dialog on the UI thread.
     */
    private void completeDownload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showDialogAndClose();
            }
        });
    }

    private void showDialogAndClose() {


        DialogHelper.showDialog(PlanSnapshotDetailActivity.this, getString(R.string.plan_detail_download_succes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                // Packet id of the downloaded plan, under this key, for the calling activity.
                i.putExtra("Extra_Plan_ID", planSnapshot.getPacketId());
                setResult(RESULT_OK, i);
                finish();
            }
        });


    }

    /**
     * Example: with the progress layout visible at 40, this returns true; at 100 it returns false,
     * so back works again; with the layout gone it returns false.
     */
    private boolean isDownloading() {
        return progressLayout.getVisibility() == View.VISIBLE && progressBar.getProgress() != 100;
    }

    /**
     * Shows a loading dialog and requests the snapshot for versionIdUpdate. Success replaces
     * planSnapshot and redraws the view. Error only dismisses the dialog, leaving the snapshot
     * from the intent in place.
     */
    private void updatePlanSnapshot() {

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        FetchSingleSnapshotPlanRequest request = new FetchSingleSnapshotPlanRequest(versionIdUpdate);
        request.setOnFinishListener(new OnFinishListener<PlanSnapshot>() {
            @Override
            public void onFinish(PlanSnapshot response, boolean fromCache) {
                progressDialog.dismiss();
                planSnapshot = response;
                updateView();
            }
        });

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError e) {
                progressDialog.dismiss();
            }
        });
        Blowfish.start(request);
    }

}
