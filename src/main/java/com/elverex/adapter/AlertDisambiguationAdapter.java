package com.elverex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elverex.R;

/**
 * Rows of the risk types of the legend; a tap on a row tells the listener its position.
 */
public class AlertDisambiguationAdapter extends ArrayAdapter<String> {

	public interface OnRiskClickListener {
		void onRiskClick(int position);
	}

	private final OnRiskClickListener listener;

	public AlertDisambiguationAdapter(Context context, OnRiskClickListener listener) {
		super(context, R.layout.alert_disambiguation_cell, R.id.risk_description);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRiskClick(position);
			}
		});
		return view;
	}
}
