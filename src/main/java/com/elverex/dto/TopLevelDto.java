/*
 * Shows a top level as a tile whose background drawable is looked up by the level's name at run
 * time, with a fallback to a default image.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.TopLevel;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class TopLevelDto extends AbstractDto<TopLevel> {
	
	protected static final String TAG = TopLevelDto.class.getSimpleName();
				
	public TopLevelDto(TopLevel item) {
		super(item);
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<TopLevel, AbstractDto<TopLevel>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_top_level, null); 
	}

	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<TopLevel, AbstractDto<TopLevel>> adapter) {
		TopLevel toplevel = getItem();
		// The name becomes a resource name by turning spaces into underscores and lower-casing it,
		// so "Flood Risk" looks up the drawable flood_risk.
		int resId = context.getResources().getIdentifier(toplevel.getName().replace(" ", "_").toLowerCase(), 
				"drawable", context.getPackageName());
		// getIdentifier returns 0 when no such drawable exists, so 0 selects the fallback.
		if(resId==0) resId = R.drawable.rischio_default;
		((ImageView)view.findViewById(R.id.toplevel_bg_imageview)).setImageResource(resId);
		((TextView)view.findViewById(R.id.toplevel_title_textview)).setText(toplevel.getName());
	}
		
	@Override
	public int getId() {
		return 0;
	}


}
