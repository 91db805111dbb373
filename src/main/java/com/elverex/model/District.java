/*
 * Holds a district's id, name, region, province and three image strings, all set from one JSON
 * object by fillFromJson and read back through getters.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class District extends AbstractModel {
	protected static final String TAG = "District";
	private static final long serialVersionUID = -9026880290655020242L;
	private String mDistrictName;
	private long mDistrictId;
	private String mDistrictRegion;
	private String mDistrictProvince;
	private String mImageBig;
	private String mImageList;
	private String mImageSmall;

	public String getDistrictName() {
		return mDistrictName;
	}

	public long getDistrictId() {
		return mDistrictId;
	}

	public String getDistrictRegion() {
		return mDistrictRegion;
	}

	public String getDistrictProvince() {
		return mDistrictProvince;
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

	public void fillFromJson(JSONObject jsonObject) throws JSONException {
		// optLong yields 0 when the id key is absent, while the three getString calls below throw
		// JSONException on a missing key, so name, region and province are required.
		mDistrictId = jsonObject.optLong("IDComune");
		mDistrictName = jsonObject.getString("Comune");
		mDistrictRegion = jsonObject.getString("Regione");
		mDistrictProvince = jsonObject.getString("Provincia");
		// optString returns an empty string for a missing key instead of throwing.
		mImageBig = jsonObject.optString("ImgGrande");
		mImageList = jsonObject.optString("ImgLista");
		mImageSmall = jsonObject.optString("ImgPiccola");
	}

	/**
	 * The three image strings are left out of this text.
	 */
	@Override
	public String toString() {
		return "District{" +
				"mDistrictName='" + mDistrictName + '\'' +
				", mDistrictId=" + mDistrictId +
				", mDistrictRegion='" + mDistrictRegion + '\'' +
				", mDistrictProvince='" + mDistrictProvince + '\'' +
				'}';
	}
}
