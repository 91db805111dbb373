/*
 * Holds a plan string and a title, given to the constructor or overwritten by fillFromJSON;
 * toString returns only the title.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This classes contains the informations about plan and title
 *
 */
public class PlanInfoPush extends AbstractModel {
	protected static final String TAG = PlanInfoPush.class.getSimpleName();
	private String mPlan;
	private String mTitle;
	
	public PlanInfoPush(String plan, String title)
	{
		mPlan = plan;
		mTitle = title;
	}

	/**
	 * Both keys are required; if "title" is missing, mPlan has already been replaced when the
	 * exception is thrown.
	 */
	public void fillFromJSON(JSONObject json) throws JSONException {
		mPlan = json.getString("plan");
		mTitle = json.getString("title");
				
	}
	
	public String getPlan()
	{
		return mPlan;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	@Override
	public String toString() {
		return this.mTitle;
	}
	

}
