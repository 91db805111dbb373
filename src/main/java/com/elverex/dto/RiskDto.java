/*
 * Shows a risk as a tile: the model supplies both the background drawable and the title text, and
 * the row has no listener of its own.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.Risk;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class RiskDto extends AbstractDto<Risk> {
	
	protected static final String TAG = RiskDto.class.getSimpleName();
				
	public RiskDto(Risk item) {
		super(item);
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<Risk, AbstractDto<Risk>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_risk, null); 
	}

	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<Risk, AbstractDto<Risk>> adapter) {
		Risk risk = getItem();
		((ImageView)view.findViewById(R.id.risk_bg_imageview)).setImageResource(risk.getImage());
		((TextView)view.findViewById(R.id.risk_title_textview)).setText(risk.getTitle());
	}
		
	@Override
	public int getId() {
		return 0;
	}

}
