/*
 * Detail screen for a resource point. It gives AbstractPOIDetailActivity the resources string as
 * toolbar title and a fixed top title.
 */
package com.elverex.ui;

import com.elverex.R;

public class ResourceDetailActivity extends AbstractPOIDetailActivity {

    private static final String TAG = "ResourceDetailActivity";

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.plan_map_resources);
    }

    @Override
    protected String getTopTitle() {
        return "Risorsa strategica";
    }
}
