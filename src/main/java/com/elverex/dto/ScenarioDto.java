/*
 * Renders one row of a scenario list that mixes two Level kinds. A TopLevel becomes a header with
 * its name and a marker image that Picasso loads from markerPath. Any other level becomes a
 * clickable line showing its main point's title.
 */
package com.elverex.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.ChildLevel;
import com.elverex.model.Level;
import com.elverex.model.TopLevel;
import com.squareup.picasso.Picasso;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;

public class ScenarioDto extends AbstractDto<Level> {
	
	protected static final String TAG = ScenarioDto.class.getSimpleName();
	
	private static final long serialVersionUID = -1965865197439531390L;
	private final View.OnClickListener listener;
	private final String markerPath;
	
	public ScenarioDto(Level item, String markerPath, View.OnClickListener listener) {
		super(item);
		this.listener = listener;
		this.markerPath = markerPath;
	}

	@Override
	public View createView(final Context context, SimpleDtoAdapter<Level, AbstractDto<Level>> adapter) {
		return LayoutInflater.from(context).inflate(R.layout.dto_scenario, null); 
	}

	@Override
	public void fillView(final Context context, View view, SimpleDtoAdapter<Level, AbstractDto<Level>> adapter) {
		final Level level = getItem();
		final TextView element_txt = view.findViewById(R.id.element_textview);
		LinearLayout title_layout = view.findViewById(R.id.title_linearlayout);
		ImageView title_imageview = view.findViewById(R.id.title_imageview);
		if(level instanceof TopLevel) {
			// Both branches set the visibility of both parts, because a recycled row may have been
			// the other kind.
			title_layout.setVisibility(View.VISIBLE);
			element_txt.setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.title_textview)).setText(level.getName());
			Picasso.get().load(markerPath).into(title_imageview);
		} else {
			title_layout.setVisibility(View.GONE);
			element_txt.setVisibility(View.VISIBLE);
			// Any Level other than a TopLevel must be a ChildLevel here, or this cast throws
			// ClassCastException.
			ChildLevel c = (ChildLevel)level;
			element_txt.setText(c.getMainPoint().getTitle());
			// Every child row shares the same listener, which receives the tapped TextView as its
			// argument.
			element_txt.setOnClickListener(listener);
		}
		
	}
		
	@Override
	public int getId() {
		return 0;
	}

}
