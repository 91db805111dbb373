/*
 * Holds extra views in an inner layout inflated from extra_container. addExtra asks ExtraHelper
 * for a view built from the extra and the plan, appends it, and makes this widget visible. A null
 * view adds nothing and leaves the visibility as it was.
 */
package com.elverex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elverex.R;
import com.elverex.helper.ExtraHelper;
import com.elverex.model.Extra;
import com.elverex.model.Plan;

public class ExtraContainer extends LinearLayout {

    private LinearLayout container;

    public ExtraContainer(Context context) {
        super(context);
        init();
    }

    public ExtraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtraContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the inner container exists before addExtra runs.
     */
    public void init() {
        inflate(getContext(), R.layout.extra_container, this);
        container = findViewById(R.id.container_extra_layout);
    }

    public void addExtra(Activity activity, Extra extra, Plan plan) {
        View customView = ExtraHelper.getExtraView(activity, extra, plan);
        if (customView != null) {
            container.addView(customView);
            setVisibility(VISIBLE);
        }
    }
}
