/*
 * Installs the custom toolbar as the activity's action bar, hides its title and shows the up
 * button.
 */
package com.elverex.helper;

import com.elverex.ElverexActivity;
import com.elverex.ui.widget.ToolBar;

public class ToolBarHelper {

    protected static final String TAG = "ToolBarHelper";

    public static void setToolBarActivity(ElverexActivity activity, ToolBar toolBar){
        activity.setSupportActionBar(toolBar);
        // If no support action bar is set after the call, the title and up settings are skipped.
        if (activity.getSupportActionBar() == null){
            return;
        }
        activity.getSupportActionBar().setTitle("");
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

}
