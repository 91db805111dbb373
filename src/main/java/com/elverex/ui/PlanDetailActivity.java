/*
 * Shows one downloaded plan, looked up by id in the download manager, as a cover tab plus three
 * list tabs (risks, resources, others) that a radio group switches between. Tapping a list row
 * marks one item of the shared plan as selected, stores the plan and opens the map screen, which
 * gets only the snapshot and a title. Setting up the cover also asks the server whether a newer
 * version exists; accepting the update opens the snapshot screen, and its result reloads the whole
 * view. Deleting, or picking the two toolbar items, finishes the screen with a result code for the
 * caller.
 */
package com.elverex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.adapter.ResourceAdapter;
import com.elverex.adapter.SimpletDtoAdapter;
import com.elverex.api.FetchPlansToBeUpdatedRequest;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.dto.TopLevelDto;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.ExtraHelper;
import com.elverex.helper.FontSizeHelper;
import com.elverex.helper.NetworkHelper;
import com.elverex.helper.OneSignalHelper;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.helper.ResourceHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.ChildLevel;
import com.elverex.model.Extra;
import com.elverex.model.Plan;
import com.elverex.model.PlanDataModel;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.Point;
import com.elverex.model.TopLevel;
import com.elverex.model.TopLevelResource;
import com.elverex.ui.widget.ExtraContainer;
import com.elverex.ui.widget.FooterFontShare;
import com.elverex.ui.widget.PlanHeader;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.log.Log;
import it.app3.android.ut.helper.DialogHelper;

import java.util.List;

public class PlanDetailActivity extends ElverexActivity {

	private static final String TAG = PlanDetailActivity.class.getSimpleName();
	/**
	 * Set together with plan in updateView; both stay null when the id is missing or unknown, and
	 * then no tab is built.
	 */
	private PlanSnapshot planSnapshot;
	private PlanHeader planHeader;
	private TextView description;
	private SimpletDtoAdapter<TopLevel, TopLevelDto> riskAdapter;
	private ResourceAdapter resourceAdapter, otherAdapter;
	private LinearLayout container;
	private RadioGroup radioGroup;
	/**
	 * Shared by all tabs; the selection methods change its flags in place before it is stored for
	 * the map screen.
	 */
	private Plan plan;

	/**
	 * Key of the long plan id read in onCreate; without it only the toolbar is set up and the menu
	 * shows no alert badge.
	 */
	public static final String EXTRA_PLAN_ID = "PLAN_ID";

	/**
	 * The update screen answers this request with an "Extra_Plan_ID" long, which is passed back
	 * into updateView.
	 */
	public static final int REQ_CODE_UPDATE_PLAN = 306;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_detail);
		ToolBar toolBar = findViewById(R.id.toolbar);
		toolBar.setTransparentBg();
		ToolBarHelper.setToolBarActivity(this, toolBar);
		if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXTRA_PLAN_ID)) {
			return;
		}
		updateView(getIntent().getExtras().getLong(EXTRA_PLAN_ID));
	}

	/**
	 * Can run more than once, after an accepted update, so each setup step rebuilds its adapters
	 * and listeners; the cover clears its extras first so they are not added twice.
	 */
	private void updateView(long planID) {
		DownloadManager manager = ElverexApp.getDownloadManagerInstance(this);
		this.planSnapshot = manager.getPlanSnapshot(planID);

		plan = manager.getPlan(planID);
		// Both objects are needed by every tab, so setup stops here if either is missing.
		if (planSnapshot == null || plan == null) {
			return;
		}

		Log.d(TAG, "Version: " + plan.getIdVersion());
		Log.d(TAG, "PacketId:" + plan.getPacketId());

		container = findViewById(R.id.container_layout);
		radioGroup = findViewById(R.id.menu_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to its position and shows only the container child at
				// that index, e.g. the third button gives 2, so child 2 is visible and the rest
				// gone. This needs buttons and pages in the same order; an index of -1 hides every
				// page.
				int id = group.indexOfChild(findViewById(checkedId));
				for (int i = 0; i < container.getChildCount(); i++) {
					container.getChildAt(i).setVisibility(i == id ? View.VISIBLE : View.GONE);
				}
			}
		});

		// SNAPSHOT
		ImageView snapshotImage = findViewById(R.id.plan_snapshot_imageview);
		PlanSnapshotImageHelper.loadImgBig(this, snapshotImage, planSnapshot);

		// TABs
		setupCover();
		setupRisks();
		setupResources();
		setupOther();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_alert, menu);
		// The alert badge needs the plan's packet id; tapping it opens the alert screen under
		// request code 299.
		if (plan != null) {
			MenuItem item = menu.findItem(R.id.menu_alerts);
			AlertHelper.setAlertNumberOnToolbarPlan(item, plan.getPacketId(), new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent target = new Intent(PlanDetailActivity.this, PlanAlertActivity.class);
					target.putExtra("PLAN_SHAPSHOT", planSnapshot);
					startActivityForResult(target, 299);
				}
			});
		}
		return true;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful alert screen rebuilds the menu, so onCreateOptionsMenu reads the badge
		// count again.
		if (requestCode == 299 && resultCode == RESULT_OK) {
			supportInvalidateOptionsMenu();
		} else if (requestCode == REQ_CODE_UPDATE_PLAN) {
			if (resultCode == RESULT_OK && data != null) {
				if (data.hasExtra("Extra_Plan_ID")) {
					// Reloads plan, snapshot and every tab for the id the update screen returns.
					updateView(data.getExtras().getLong("Extra_Plan_ID"));
				}
			}
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen but still goes on to the checks below and the superclass call.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		if (item.getItemId() == R.id.menu_twitter) {
			// Codes 1 and 957 are passed to the caller, which decides what to open next.
			setResult(1);
			finish();
			return true;
		}
		if (item.getItemId() == R.id.menu_radar) {
			setResult(957);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupCover() {
		planHeader = findViewById(R.id.plan_header);
		planHeader.setup(planSnapshot);

		description = findViewById(R.id.description_textview);
		// The snapshot contents are HTML and are rendered as styled text.
		description.setText(Html.fromHtml(planSnapshot.getContents()));

		ExtraContainer extraContainer = findViewById(R.id.extra_container);
		((LinearLayout) extraContainer.findViewById(R.id.container_extra_layout)).removeAllViews();
		for (Extra extra : planSnapshot.getExtrasList()) {
			if (!ExtraHelper.isVisible(this, extra)) {
				continue;
			}
			// JPEG extras are never listed here, and neither is any extra ExtraHelper marks as
			// hidden.
			if ("image/jpeg".equals(extra.getType())) {
				continue;
			}
			extraContainer.addExtra(this, extra, plan);
		}

		findViewById(R.id.disconnect_button).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Only the positive button deletes; "no" or dismissing leaves the plan untouched.
				DialogHelper.showDialog(PlanDetailActivity.this, "Sei sicuro di voler eliminare il piano?",
						getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									removePlan(planSnapshot);
								}
							}
						});
			}
		});

		FooterFontShare footer = findViewById(R.id.footer);
		footer.setup(this, new FooterFontShare.OnFooterListener() {
			@Override public void onFontClick() {
				// Only the description text is resized.
				FontSizeHelper.resize(getResources(), description);
			}
		});
		footer.hideSMSSheet(this);
		footer.setModel(plan);

		// Runs each time the cover is built, so after an update the header icon is checked again.
		getPlanVersionUpdate();
	}

	private void setupRisks() {
		riskAdapter = new SimpletDtoAdapter<>(this);
		ListView risksListView = findViewById(R.id.risks_listview);
		risksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopLevelDto topLevelDto = riskAdapter.getItem(position);
				// Marks the tapped top level as the only selected one before the map opens.
				setSelectedTopLevel(topLevelDto.getItem().getId());
				startPlanMap(getString(R.string.plan_map_risks));
			}
		});
		risksListView.setAdapter(riskAdapter);
		// Every top level is listed, unlike the resource tabs, which skip entries with no points.
		for (TopLevel topLevel : plan.getTopLevelList()) {
			riskAdapter.add(new TopLevelDto(topLevel));
		}
		riskAdapter.notifyDataSetChanged();
	}

	private void setupResources() {
		resourceAdapter = new ResourceAdapter(this, R.layout.dto_resource);
		ListView resourceListView = findViewById(R.id.resources_listview);
		resourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResourceHelper.ResourceType resourceType = resourceAdapter.getItem(position);
				setSelectedResourceLevel(resourceType);
				startPlanMap(getString(R.string.plan_map_resources));
			}
		});

		for (TopLevelResource item : plan.getTopLevelResources()) {
			// A resource type is listed only when it has at least one point, so the map never
			// opens on an empty layer.
			if (item.getPoints().size() > 0) {
				resourceAdapter.add(item.getResourceType());
			}
		}
		resourceListView.setAdapter(resourceAdapter);
		resourceAdapter.notifyDataSetChanged();
	}

	private void setupOther() {
		otherAdapter = new ResourceAdapter(this, R.layout.dto_resource);
		ListView otherListView = findViewById(R.id.others_listview);
		otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResourceHelper.ResourceType resourceType = otherAdapter.getItem(position);
				setSelectedResourceLevel(resourceType);
				startPlanMap(getString(R.string.plan_map_other));
			}
		});
		for (TopLevelResource item : plan.getTopLevelOthers()) {
			if (item.getPoints().size() > 0) {
				otherAdapter.add(item.getResourceType());
			}
		}
		otherListView.setAdapter(otherAdapter);
		otherAdapter.notifyDataSetChanged();
	}

	/**
	 * Steps run in order: alerts, push channel, stored plan, local id list. An exception stops at
	 * that step, shows a dialog and keeps the screen open; earlier steps are not undone here.
	 */
	private void removePlan(PlanSnapshot snapshotToDelete) {
		try {
			AlertHelper.removePlanAlerts(snapshotToDelete.getPacketId());
			OneSignalHelper.unsubscribePlanChannel(plan);
			ElverexApp.getDownloadManagerInstance(this).removePlan(snapshotToDelete.getPacketId());
			ElverexApp.removeFromLocalPlanIdList(snapshotToDelete.getPacketId());
			Toast.makeText(this, getString(R.string.library_delete_ok), Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the caller the plan is gone.
			setResult(RESULT_OK);
			finish();
		} catch (Exception ex) {
			Log.e(TAG, ex);
			DialogHelper.showDialog(this, "Attenzione! Il piano non \u00e8 stato eliminato.", null);
		}
	}

	/**
	 * Leaves at most one top level selected, the one whose id matches, and clears every child
	 * check and every resource and other selection; an unknown id selects nothing.
	 */
	private void setSelectedTopLevel(long idTopLevel) {
		for (TopLevel topLevel : plan.getTopLevelList()) {
			topLevel.setSelected(idTopLevel == topLevel.getId());
			for (ChildLevel child : topLevel.getChildList()) {
				child.setChecked(false);
			}
		}
		for (TopLevelResource resource : plan.getTopLevelResources()) {
			resource.setSelected(false);
			for (Point point : resource.getPoints()) {
				point.setChecked(false);
			}
		}
		for (TopLevelResource resource : plan.getTopLevelOthers()) {
			resource.setSelected(false);
			for (Point point : resource.getPoints()) {
				point.setChecked(false);
			}
		}
	}

	/**
	 * Types are compared with ==, so a type present in both the resources and the others lists is
	 * selected in both; all top levels and checks are cleared.
	 */
	private void setSelectedResourceLevel(ResourceHelper.ResourceType resourceTypeSelected) {
		for (TopLevel topLevel : plan.getTopLevelList()) {
			topLevel.setSelected(false);
			for (ChildLevel child : topLevel.getChildList()) {
				child.setChecked(false);
			}
		}
		for (TopLevelResource resource : plan.getTopLevelResources()) {
			resource.setSelected(resourceTypeSelected == resource.getResourceType());
			for (Point point : resource.getPoints()) {
				point.setChecked(false);
			}
		}
		for (TopLevelResource resource : plan.getTopLevelOthers()) {
			resource.setSelected(resourceTypeSelected == resource.getResourceType());
			for (Point point : resource.getPoints()) {
				point.setChecked(false);
			}
		}
	}

	private void getPlanVersionUpdate() {
		// Offline, an error dialog is shown and no check is made, so the header keeps its update
		// icon unchanged and has no click action.
		if (NetworkHelper.networkNotConnected(this)) {
			DialogHelper.showDialog(this, getString(R.string.network_error), null);
			return;
		}
		// Sends the plan's packet id and current version so the server can return newer ones.
		FetchPlansToBeUpdatedRequest request = new FetchPlansToBeUpdatedRequest(
				new PlanData(plan.getPacketId(), plan.getIdVersion()));
		final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
		request.setOnFinishListener(new OnFinishListener<List<PlanDataModel>>() {
			@Override public void onFinish(final List<PlanDataModel> plans, boolean fromCache) {
				progress.dismiss();
				// The update icon shows only when the server returns at least one newer plan.
				// Tapping the header offers the version of the first one returned, and nothing
				// without one.
				planHeader.setIconUpdateVisible(plans.size() > 0);
				// Drops any listener from an earlier check so a stale version is never offered.
				planHeader.setOnClickListener(null);
				if (plans.size() > 0) {
					planHeader.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							DialogHelper.showDialog(PlanDetailActivity.this, getString(R.string.plan_update_message),
									getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											if (DialogInterface.BUTTON_POSITIVE == which) {
												// The versions of further returned plans are
												// ignored.
												goToDownloadActivity(plans.get(0).getVersionId());
											}
										}
									});
						}
					});
				}
			}
		});
		request.setOnErrorListener(new OnErrorListener() {
			@Override public void onError(BlowFishError blowFishError) {
				// On error only the progress dialog closes; the header is left as it was.
				progress.dismiss();
			}
		});
		Blowfish.start(request);
	}

	/**
	 * The snapshot screen gets the current snapshot plus the version to fetch, and answers under
	 * REQ_CODE_UPDATE_PLAN.
	 */
	private void goToDownloadActivity(Long versionId) {
		Intent intent = new Intent(this, PlanSnapshotDetailActivity.class);
		intent.putExtra("PLAN_SHAPSHOT", planSnapshot);
		intent.putExtra("EXTRA_UPDATE_VERSION_LONG", versionId);
		startActivityForResult(intent, REQ_CODE_UPDATE_PLAN);
	}

	private void startPlanMap(String title) {
		DownloadManager manager = ElverexApp.getDownloadManagerInstance(this);
		// Stored first so the map screen, which receives only the snapshot and title, reads the
		// selection flags just set.
		manager.storePlan(plan);
		Intent target = new Intent(this, PlanMapDetailActivity.class);
		target.putExtra("PLAN_SHAPSHOT", planSnapshot);
		target.putExtra("EXTRA_TITLE", title);
		startActivity(target);
	}
}
