/*
 * Shows a point of interest as a row with a name and a checkbox whose state lives in the
 * POIHorizontal itself. The name is dark when checked and light otherwise. Each user toggle is
 * written to the model first and then passed to the POIHorizontalListener.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elverex.R;
import com.elverex.model.POIHorizontal;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class POIHorizontalDto extends AbstractDto<POIHorizontal> {
	
	protected static final String TAG = POIHorizontalDto.class.getSimpleName();
	private POIHorizontalListener listener;
				
	public POIHorizontalDto(POIHorizontal item, POIHorizontalListener listener) {
		super(item);
		this.listener = listener;
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<POIHorizontal, AbstractDto<POIHorizontal>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_point_horizontal, null); 
	}

	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<POIHorizontal, AbstractDto<POIHorizontal>> adapter) {
		final POIHorizontal poi = getItem();
		final TextView title_txt = view.findViewById(R.id.title_textview);
		title_txt.setText(poi.getName());
		title_txt.setTextColor(ContextCompat.getColor(context,
				poi.isChecked() ? R.color.dark_gray : R.color.light_gray_pressed));
		((CheckBox)view.findViewById(R.id.checkbox)).setChecked(poi.isChecked());
		// An OnClickListener fires only on user taps, so the setChecked call above, made while
		// filling a recycled row, does not notify the listener.
		view.findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the CheckBox has already toggled, so isChecked gives
				// the new state.
				boolean checked = ((CheckBox)v).isChecked();
				poi.setChecked(checked);
				title_txt.setTextColor(ContextCompat.getColor(context,
						checked ? R.color.dark_gray : R.color.light_gray_pressed));
				listener.onCheckBox(checked, poi);
			}

		});

	}
	
	@Override
	public int getId() {
		return 0;
	}
	
	public static interface POIHorizontalListener {
		public void onCheckBox(boolean checked, POIHorizontal poi);
	}


}
