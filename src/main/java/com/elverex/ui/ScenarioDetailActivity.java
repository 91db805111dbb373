/*
 * Supplies the toolbar title from a string resource and a fixed literal top title to the shared
 * detail screen in AbstractPOIDetailActivity.
 */
package com.elverex.ui;

import com.elverex.R;
import com.elverex.model.ChildLevel;

public class ScenarioDetailActivity extends AbstractPOIDetailActivity {

    private static final String TAG = ScenarioDetailActivity.class.getSimpleName();

    private ChildLevel childLevel;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.plan_map_risks);
    }

    @Override
    protected String getTopTitle() {
        return "Scenario di rischio";
    }
}
