/*
 * Shows one alert, passed either whole in EXTRA_ALERT or by id in EXTRA_ALERT_ID. An id takes
 * precedence: the alert is looked up in the local store, and if it is missing the download manager
 * fetches plan info for every local plan, which adds alerts, and the store is read again. An alert
 * reached by id is marked read in setAlert before it is displayed, while one passed whole is shown
 * without that step. updateView fills the date, the title colored by group and the text. The
 * footer takes the alert as its model and resizes the description.
 */
package com.elverex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.FontSizeHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.Alert;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.widget.FooterFontShare;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.log.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertDetailActivity extends ElverexActivity {

	private static final String TAG = AlertDetailActivity.class.getSimpleName();
	public static final String EXTRA_ALERT = "EXTRA_ALERT";
	public static final String EXTRA_ALERT_ID = "EXTRA_ALERT_ID";
	public static final String EXTRA_PLAN_SNAPSHOT = "EXTRA_PLAN_SNAPSHOT";
	private Alert alert;
	private long alertID;
	private PlanSnapshot planSnapshot;
	private TextView description;
	private FooterFontShare footer;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_detail);

		// The intent must carry extras. With neither key the screen keeps its bare layout and no
		// toolbar or footer is set up.
		if(getIntent().getExtras().containsKey(EXTRA_ALERT) || getIntent().getExtras().containsKey(EXTRA_ALERT_ID))
		{
			alert = (Alert) getIntent().getExtras().get(EXTRA_ALERT);
			// getLong returns 0 when the key is absent, and 0 is read below as no id.
			alertID = getIntent().getExtras().getLong(EXTRA_ALERT_ID);

			planSnapshot = (PlanSnapshot) getIntent().getExtras().getSerializable(EXTRA_PLAN_SNAPSHOT);

			ToolBar toolBar = findViewById(R.id.toolbar);
			// The district name is used only when the snapshot, its agency and its district are
			// all present. Otherwise the app name is shown.
			if(planSnapshot != null && planSnapshot.getAgency() != null &&
						planSnapshot.getAgency().getDistrict() != null)
				toolBar.setPrimaryColorTitle(planSnapshot.getAgency().getDistrict().getDistrictName());
			else toolBar.setPrimaryColorTitle(getString(R.string.app_name));
			ToolBarHelper.setToolBarActivity(this, toolBar);

			description = findViewById(R.id.description_textview);
			progress = findViewById(R.id.progress_bar);
			footer = findViewById(R.id.footer);
			footer.setup(this, new FooterFontShare.OnFooterListener() {
				@Override
				public void onFontClick() {
					FontSizeHelper.resize(
						getResources(),
						description
					);
				}
			});

			// With both extras present, the passed Alert is replaced by the one fetchAlert looks
			// up.
			if(alertID != 0)
				fetchAlert();
			else if (alert != null)
			{
				footer.setModel(alert);
				updateView();
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's up/home button
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	private void updateView(){

		// The quoted 'ore' is printed literally between date and time. Day names follow the device
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy 'ore' HH:mm", Locale.getDefault());
		final TextView updateLabel = findViewById(R.id.alert_update_textview);
		String lastUpdate = String.format(getString(R.string.last_update_s), sdf.format(alert.getCreationDate()));
		updateLabel.setText(lastUpdate);

		final TextView topTitle = findViewById(R.id.top_title_textview);
		topTitle.setText(R.string.advice);

		TextView title = findViewById(R.id.title_textview);
		title.setText(alert.getTitle());

		// Group id 0 gets the primary color, and any other group id gets red.
		int color = alert.getGroupId() == 0 ? R.color.colorPrimary : R.color.red;
		TextView titleText = findViewById(R.id.title_textview);
		titleText.setTextColor(ContextCompat.getColor(this, color));

		description.setText(alert.getText());
	}

	private void fetchAlert(){

		alert = AlertHelper.getAlertById(alertID);
		if(alert == null)
		{
			// Ids are joined with commas for the request, so plans 3 and 7 give "3,7".
			List<String> planIDList = new ArrayList<>();
			for (PlanData pd : ElverexApp.getLocalPlanIdList()) {
				planIDList.add(String.valueOf(pd.getPlanId()));
				Log.d(TAG, String.valueOf(pd.getPlanId()));
			}

			DownloadManager dm = ElverexApp.getDownloadManagerInstance(this);
			// Only downloadFinished hides the bar. The error and stop callbacks below do nothing.
			progress.setVisibility(View.VISIBLE);
			dm.downloadPlanInfoAndAddAlerts(this, TextUtils.join(",", planIDList), new DownloadManager.DownloadListener() {
				@Override
				public void downloadFinished() {
					// The alert is read again because the download has just added alerts to the
					// store. An alert still missing leaves the screen empty.
					alert = AlertHelper.getAlertById(alertID);
					progress.setVisibility(View.GONE);
					if (alert != null) {
						setAlert();
					}
				}

				@Override
				public void downloadStarted() {

				}

				@Override
				public void downloadStopped() {

				}

				@Override
				public void downloadError() {

				}

				@Override
				public void downloadProgress(int percentage) {

				}
			});
		}
		else
		{
			setAlert();
		}
	}

	/**
	 * Common end of both fetch paths. It marks the alert read, then binds the footer and the
	 * views.
	 */
	private void setAlert()
	{
		AlertHelper.setAlertRead(alert);
		footer.setModel(alert);
		updateView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			returnedIntent) {
		super.onActivityResult(requestCode, resultCode,returnedIntent);
	}


}
