/*
 * Shows a plan snapshot as a card: PlanHeader.setup fills the header, and
 * PlanSnapshotImageHelper.loadImgList loads the background image. The preferences are read only by
 * getDistanceStr, which turns the snapshot's distance from the last known location into text in
 * the chosen unit.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elverex.ElverexPreferences;
import com.elverex.R;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.helper.UnitsHelper;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.widget.PlanHeader;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.LocationHelper;

public class PlanSnapshotDto extends AbstractDto<PlanSnapshot> {
	
	protected static final String TAG = PlanSnapshotDto.class.getSimpleName();
	private static final long serialVersionUID = -1965865197439531390L;
	private final ElverexPreferences prefs;
				
	public PlanSnapshotDto(PlanSnapshot item, ElverexPreferences prefs) {
		super(item);
		this.prefs = prefs;
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<PlanSnapshot, AbstractDto<PlanSnapshot>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_plan_snapshot, null); 
	}

	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<PlanSnapshot, AbstractDto<PlanSnapshot>> adapter) {
		final PlanSnapshot snapshot = getItem();
		((PlanHeader)view.findViewById(R.id.plan_header)).setup(snapshot);
		final ImageView bg_img = view.findViewById(R.id.snapshot_bg_imageview);
		PlanSnapshotImageHelper.loadImgList(context, bg_img, snapshot);
	}
	
	@SuppressWarnings("unused")
	private String getDistanceStr(final PlanSnapshot snapshot, Context context) {
		String distance = "";
		int d = snapshot.getDistanceCalculated(LocationHelper.get().getLastLocation());
		// -1 means no distance could be computed, and the method then returns an empty string.
		if(d!=-1) {
			if(prefs.getUnit()==1) {
				// With unit 1 the value goes through convertToMiles and is truncated, so a result
				// of 3.9 prints as 3. Any other unit prints d unchanged with the km label.
				d = (int)UnitsHelper.convertToMiles(d);
				distance = String.format(context.getString(R.string.dto_plan_snapshot_distance), d)+" "+context.getString(R.string.mi);
			} else {
				distance = String.format(context.getString(R.string.dto_plan_snapshot_distance), d)+" "+context.getString(R.string.km);
			}
		}
		return distance;
	}
	
	@Override
	public int getId() {
		return 0;
	}
	
}
