package com.elverex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.helper.ResourceHelper;

/**
 * Rows of resource types, each with its image and name.
 */
public class ResourceAdapter extends ArrayAdapter<ResourceHelper.ResourceType> {

	private final int resource;

	public ResourceAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ResourceHelper.ResourceType type = getItem(position);
		((ImageView) convertView.findViewById(R.id.resource_bg_imageview)).setImageResource(ResourceHelper.getImageResource(type));
		((TextView) convertView.findViewById(R.id.resource_title_textview)).setText(ResourceHelper.getNameResource(getContext(), type));
		return convertView;
	}
}
