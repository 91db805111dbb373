package com.elverex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.model.Alert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Alerts in two groups: the unread ones first, then the read ones, each in the order added.
 */
public class AlertAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<Alert> unread = new ArrayList<Alert>();
	private final List<Alert> read = new ArrayList<Alert>();

	public AlertAdapter(Context context) {
		this.context = context;
	}

	public void addItem(Alert alert) {
		(alert.isRead() ? read : unread).add(alert);
	}

	public void clearChild() {
		unread.clear();
		read.clear();
	}

	private List<Alert> alerts(int groupPosition) {
		return groupPosition == 0 ? unread : read;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return alerts(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return alerts(groupPosition);
	}

	@Override
	public Alert getChild(int groupPosition, int childPosition) {
		return alerts(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getAlertId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dto_alert_section, parent, false);
		}
		String title = context.getString(groupPosition == 0 ? R.string.alerts_not_read : R.string.alerts_read);
		((TextView) convertView.findViewById(R.id.alert_group_textview)).setText(title + " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dto_alert, parent, false);
		}
		Alert alert = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.alert_title_textview)).setText(alert.getTitle());
		((TextView) convertView.findViewById(R.id.alert_date_textview)).setText(alert.getCreationDate() == null ? ""
				: new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(alert.getCreationDate()));
		((TextView) convertView.findViewById(R.id.alert_content_textview)).setText(alert.getText());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
