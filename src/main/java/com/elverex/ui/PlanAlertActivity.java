/*
 * Lists the alerts of one plan snapshot passed in the intent, in an expandable list under a header
 * whose alert level label opens the legend through WarningHelper. onCreate builds the toolbar,
 * header and adapter only when the extra is present. onResume then refills the adapter from
 * AlertHelper on every return, for example after the detail screen closes. Tapping an alert marks
 * it read, opens its detail with the snapshot and sets RESULT_OK for the caller.
 */
package com.elverex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.elverex.ElverexActivity;
import com.elverex.R;
import com.elverex.adapter.AlertAdapter;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.helper.WarningHelper;
import com.elverex.model.Alert;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.widget.ToolBar;

import java.util.List;

public class PlanAlertActivity extends ElverexActivity {
    private static final String TAG = PlanAlertActivity.class.getSimpleName();

    /**
     * Intent key under which callers pass the PlanSnapshot. onCreate casts the value it finds here
     * to PlanSnapshot.
     */
    public static final String EXTRA_PLAN_SHAPSHOT = "PLAN_SHAPSHOT";

    private AlertAdapter alertAdapter;
    private PlanSnapshot planSnapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_alert);

        // Without the key (or any extras) the screen stays empty, with no list.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXTRA_PLAN_SHAPSHOT)) {
            return;
        }

        planSnapshot = (PlanSnapshot) getIntent().getExtras().get(EXTRA_PLAN_SHAPSHOT);

        ToolBar toolBar = findViewById(R.id.toolbar);

        // set section name
        if (planSnapshot == null || planSnapshot.getAgency() == null || planSnapshot.getAgency().getDistrict() == null) {
            toolBar.setPrimaryColorTitle(getString(R.string.app_name));
        } else {
            toolBar.setPrimaryColorTitle(planSnapshot.getAgency().getDistrict().getDistrictName());
        }

        ToolBarHelper.setToolBarActivity(this, toolBar);
        final View header = LayoutInflater.from(this).inflate(R.layout.plan_alert_header, null);
        header.findViewById(R.id.alert_level_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningHelper.openDisambiguationPage(PlanAlertActivity.this);
            }
        });

        ExpandableListView alertsExpandableListView = findViewById(R.id.alerts_listview);
        alertsExpandableListView.addHeaderView(header);
        alertAdapter = new AlertAdapter(this);
        alertsExpandableListView.setAdapter(alertAdapter);
        // Opens the first group at start, so its alerts show without a tap.
        alertsExpandableListView.expandGroup(0);

        alertsExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Alert alert = alertAdapter.getChild(groupPosition, childPosition);
                // The alert is marked read before its detail opens.
                AlertHelper.setAlertRead(alert);
                Intent intent = new Intent(PlanAlertActivity.this, AlertDetailActivity.class);
                intent.putExtra("EXTRA_ALERT", alert);
                intent.putExtra("EXTRA_PLAN_SNAPSHOT", planSnapshot);
                startActivity(intent);
                // Tells the caller that an alert was opened and marked read.
                setResult(RESULT_OK);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null when onCreate returned early for a missing extra, and then there is
        // nothing to fill.
        if (alertAdapter == null) {
            return;
        }
        alertAdapter.clearChild();
        // A null snapshot asks for packet id 0.
        List<Alert> alerts = AlertHelper.getAlertsForPlan((planSnapshot != null) ? planSnapshot.getPacketId() : 0L);
        for (Alert alert : alerts) {
            alertAdapter.addItem(alert);
        }
        alertAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

}
