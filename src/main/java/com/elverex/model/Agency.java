/*
 * Holds an agency's name and id plus the district it belongs to, all set from one JSON object by
 * fillFromJSON and read back through getters. The district is filled by District's own parser when
 * the JSON carries a nested object for it.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contiene tutte le informazioni dell'ente che ha
 * espresso quel punto sulla mappa
 */
public class Agency extends AbstractModel {
	protected static final String TAG = "Agency";
	private static final long serialVersionUID = 3507039835180674544L;
	
	/**
	 * Nome dell'ente
	 */
	private String mAgencyName;
	/**
	 * ID dell'ente
	 */
	private long mAgencyId;
	/**
	 * Comune di appartenenza
	 */
	private District mDistrict;
	/**
	 * ID comune di appartenenza
	 */
	private long mDistrictId;
	
	public String getAgencyName() {
		return mAgencyName;
	}
	
	public long getAgencyId() {
		return mAgencyId;
	}
	
	public District getDistrict() {
		return mDistrict;
	}
	
	public long getDistrictId() {
		return mDistrictId;
	}
	
	public void fillFromJSON(JSONObject jsonObject) throws JSONException {
		// getString and getLong throw JSONException when the key is missing, so the agency name
		// and id are required.
		mAgencyName = jsonObject.getString("Ente");
		mAgencyId = jsonObject.getLong("IDEnte");
		// optLong yields 0 when "IDComune" is absent, so the district id can be 0 while a nested
		// district is still parsed below.
		mDistrictId = jsonObject.optLong("IDComune");
		// isNull is true for a missing key as well as for JSON null; in both cases mDistrict stays
		// null.
		if (!jsonObject.isNull("Comune")) {
			mDistrict = new District();
			mDistrict.fillFromJson(jsonObject.getJSONObject("Comune"));
		}
	}
	
	@Override
	public String toString() {
		return "Agency{" +
				"mAgencyName='" + mAgencyName + '\'' +
				", mAgencyId=" + mAgencyId +
				", mDistrict='" + mDistrict + '\'' +
				", mDistrictId=" + mDistrictId +
				'}';
	}
}
