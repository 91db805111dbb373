/*
 * Lets the user choose parts of a plan. It loads the plan named by the packet id in EXTRA_PLAN_ID
 * and adds one selectable dropdown for each qualifying top level, resource group and other group,
 * passing each widget the plan's own objects. The done item stores the plan through the download
 * manager and returns RESULT_OK with a false EXTRA_HORIZONTAL_LIST_BOOLEAN. Leaving with home
 * finishes without calling storePlan.
 */
package com.elverex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.Plan;
import com.elverex.model.TopLevel;
import com.elverex.model.TopLevelResource;
import com.elverex.ui.widget.ElverexTopLevelDropdownSelectableMenu;
import com.elverex.ui.widget.ElverexTopLevelResourceDropdownSelectableMenu;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.log.Log;

public class FilterScenarioActivity extends ElverexActivity {
    
    private static final String TAG = FilterScenarioActivity.class.getSimpleName();
    
    public static final String EXTRA_PLAN_ID = "PLAN";
    public static final String EXTRA_PLAN_UPDATED = "PLAN_UPDATED";
    private Plan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_scenario);

        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.filter_activity_title));
        toolBar.removeTitlePadding();
        ToolBarHelper.setToolBarActivity(this, toolBar);

        // Order matters: createDropdownMenu reads plan, which getIntentData sets.
        getIntentData();
        createDropdownMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's up/home button
        if (item.getItemId() == android.R.id.home) {
            // Home leaves without storing the plan or setting a result, so the caller receives
            // RESULT_CANCELED.
            finish();
        }

        if (item.getItemId() == R.id.menu_done) {
            // The plan is stored before the result is set, so a caller handling RESULT_OK can read
            // the updated plan back from the download manager.
            ElverexApp.getDownloadManagerInstance(this).storePlan(plan);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRA_HORIZONTAL_LIST_BOOLEAN", false);
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void createDropdownMenu(){

        LinearLayout layout = findViewById(R.id.scroll_linearlayout);

        // A top level is shown only if it has at least one child and that first child's main point
        // is set. Later children are not checked.
        for (TopLevel topLevel : plan.getTopLevelList()) {
            // A top level is listed only if it has children and its first child has a main point.
            // Only the first child is checked.
            if(topLevel.getChildList().size() != 0 && topLevel.getChildList().get(0).getMainPoint() != null){
                ElverexTopLevelDropdownSelectableMenu menu = new ElverexTopLevelDropdownSelectableMenu(this,topLevel);
                layout.addView(menu);
            }
        }

        // Resource groups and other groups use the same widget and appear only when they hold at
        // least one point. Empty groups are skipped.
        for (TopLevelResource topLevelResource: plan.getTopLevelResources()){
            if(topLevelResource.getPoints().size() > 0){
                ElverexTopLevelResourceDropdownSelectableMenu menu = new ElverexTopLevelResourceDropdownSelectableMenu(this,topLevelResource);
                layout.addView(menu);
            }
        }

        for (TopLevelResource topLevelOther: plan.getTopLevelOthers()){
            if(topLevelOther.getPoints().size() > 0){
                ElverexTopLevelResourceDropdownSelectableMenu menu = new ElverexTopLevelResourceDropdownSelectableMenu(this,topLevelOther);
                layout.addView(menu);
            }
        }

    }

    private void getIntentData(){
        // The intent must carry EXTRA_PLAN_ID, because the plan is read right after this and
        // createDropdownMenu reads it without a null check.
        if(getIntent() != null && getIntent().getExtras().containsKey(EXTRA_PLAN_ID)){
            long packetId = getIntent().getExtras().getLong(EXTRA_PLAN_ID);
            plan = ElverexApp.getDownloadManagerInstance(this).getPlan(packetId);
            // Logs the loaded plan's version id.
            Log.i(TAG, Long.toString(plan.getIdVersion()));
        }
    }
}
