package com.elverex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elverex.model.PlanInfoPush;

/**
 * Spinner adapter of the plans the user may push to; each row shows the plan's title
 * (PlanInfoPush.toString).
 */
public class PlanInfoPushAdapter extends ArrayAdapter<PlanInfoPush> {

	public PlanInfoPushAdapter(Context context, int resource) {
		super(context, resource);
	}
}
