package com.elverex.ui;

import com.elverex.R;

/**
 * "Other" variant of the POI detail screen; it only supplies the two titles.
 */
public class OtherDetailActivity extends AbstractPOIDetailActivity {

    private static final String TAG = "OtherDetailActivity";

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.plan_map_other);
    }

    @Override
    protected String getTopTitle() {
        return "Altro";
    }
}
