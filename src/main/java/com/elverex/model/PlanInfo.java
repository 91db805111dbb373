/*
 * Holds one district's plan summary read from a single JSON object: district id and names, the
 * plan id, three image strings, and three lists filled by handing each array element to
 * Warning.fillFromJson or Alert.fillFromJson. The lists are final and only appended to, so a
 * second fillFromJSON call adds its entries after the first call's. mLastUpdate is never read from
 * JSON and changes only through setLastUpdate.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanInfo  extends AbstractModel {
	protected static final String TAG = PlanInfo.class.getSimpleName();
	private long mDistrictId;
	private String mDistrict;
	private String mRegion;
	private String mProvince;
	private String mImageBig;
	private String mImageSmall;
	private String mImageList;
	private Date mLastUpdate;
	
	
	private long mPlanId;
	private final List<Warning> mTodayWarning = new ArrayList<Warning>();
	private final List<Warning> mTomorrowWarning = new ArrayList<Warning>();
	private final List<Alert> mAlertList = new ArrayList<Alert>();
	
	public long getDistrictId() {
		return mDistrictId;
	}
	public String getDistrict() {
		return mDistrict;
	}
	public String getRegion() {
		return mRegion;
	}
	public String getProvince() {
		return mProvince;
	}
	public String getImageBig() {
		return mImageBig;
	}
	public String getImageSmall() {
		return mImageSmall;
	}
	public String getImageList() {
		return mImageList;
	}
	public long getPlanId() {
		return mPlanId;
	}
	public List<Warning> getTomorrowWarning() {
		return mTomorrowWarning;
	}
	public List<Warning> getTodayWarning() {
		return mTodayWarning;
	}
	public List<Alert> getAlertList() {
		return mAlertList;
	}
    public Date getLastUpdate() {
        return mLastUpdate;
    }
    public void setLastUpdate(Date lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }



	public void fillFromJSON(JSONObject json) throws JSONException {
		// getLong and getString throw JSONException when a key is absent, so a missing district
		// field stops parsing before the lists are touched.
		mDistrictId = json.getLong("IDComune");
		mDistrict = json.getString("Comune");
		mRegion = json.getString("Regione");
		mProvince = json.getString("Provincia");
		
		// optLong yields 0 when "IDPacchetto" is absent, so a plan id of 0 means no plan was
		// given.
		mPlanId = json.optLong("IDPacchetto");
		
		// optString yields an empty string rather than null for a missing image key.
		mImageBig = json.optString("ImgGrande");
		mImageList = json.optString("ImgLista");
		mImageSmall = json.optString("ImgPiccola");
		// "Oggi", "Domani" and "Allerte" are all required: getJSONArray throws when a key is
		// missing or not an array, and fields and list entries filled before that stay set.
		JSONArray todayArray = json.getJSONArray("Oggi");
		if (todayArray != null && todayArray.length() != 0)
			for (int i = 0; i < todayArray.length(); i++) {
				Warning warning = new Warning();
				warning.fillFromJson(todayArray.getJSONObject(i));
				mTodayWarning.add(warning);
			}
		JSONArray tomorrowArray = json.getJSONArray("Domani");
		if (tomorrowArray != null && tomorrowArray.length() != 0)
			for (int i = 0; i < tomorrowArray.length(); i++) {
				Warning warning = new Warning();
				warning.fillFromJson(tomorrowArray.getJSONObject(i));
				mTomorrowWarning.add(warning);
			}
		JSONArray alertArray = json.getJSONArray("Allerte");
		if (alertArray != null && alertArray.length() != 0)
			for (int i = 0; i < alertArray.length(); i++) {
				Alert alert = new Alert();
				alert.fillFromJson(alertArray.getJSONObject(i));
				mAlertList.add(alert);
			}

	}
	
}
