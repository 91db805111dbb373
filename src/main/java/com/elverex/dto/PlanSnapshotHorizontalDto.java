/*
 * Shows a plan snapshot as a compact row in a horizontal list, with only its title and a small
 * image.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.model.PlanSnapshot;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class PlanSnapshotHorizontalDto extends AbstractDto<PlanSnapshot> {
	
	protected static final String TAG = PlanSnapshotHorizontalDto.class.getSimpleName();
				
	public PlanSnapshotHorizontalDto(PlanSnapshot item) {
		super(item);
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<PlanSnapshot, AbstractDto<PlanSnapshot>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_plan_snapshot_horizontal, null); 
	}

	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<PlanSnapshot, AbstractDto<PlanSnapshot>> adapter) {
		final PlanSnapshot snapshot = getItem();
		((TextView)view.findViewById(R.id.snapshot_title_textview)).setText(snapshot.getTitle());
		final ImageView bg_img = view.findViewById(R.id.snapshot_imageview);
        // The image comes from the helper's loadImgSmall, while PlanSnapshotDto calls loadImgList
        // for the same snapshot type.
        PlanSnapshotImageHelper.loadImgSmall(context, bg_img, snapshot);

	}
	
	@Override
	public int getId() {
		return 0;
	}


}
