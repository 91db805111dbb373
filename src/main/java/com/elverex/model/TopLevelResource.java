/*
 * Groups Points under one ResourceHelper.ResourceType fixed at construction, with a selection
 * flag; callers fill the list through the live reference that getPoints returns.
 */
package com.elverex.model;

import com.elverex.helper.ResourceHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.List;

public class TopLevelResource extends AbstractModel {

	private ResourceHelper.ResourceType mResourceType;
	private final List<Point> mPoints = new ArrayList<Point>();
	protected boolean mSelected;
	
	public TopLevelResource(ResourceHelper.ResourceType resourceType) {
		mResourceType = resourceType;
	}

	public ResourceHelper.ResourceType getResourceType() {
		return mResourceType;
	}

	public List<Point> getPoints() {
		return mPoints;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}
}
