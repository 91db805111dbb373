/*
 * Holds a province name and its districts. fillFromJson creates one District for each object in
 * the "Comuni" array and lets that District read its own fields. Region builds these objects in
 * the same way.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Province extends AbstractModel {

	private static final long serialVersionUID = -536711465970185473L;
	protected static final String TAG = "Province";
	
	private String mProvinceName;
	private List<District> mDistrictList = new ArrayList<District>();
	
	public List<District> getDistrictList() {
		return mDistrictList;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public void fillFromJson(JSONObject item) throws JSONException {
		mProvinceName = item.getString("Nome");
		// isNull is true both for an absent key and for a JSON null, so either one leaves the list
		// empty. An entry that is not an object throws, and entries are appended, so repeated
		// calls accumulate.
		if(!item.isNull("Comuni")) {
			JSONArray districtsJsonArray = item.getJSONArray("Comuni");
			for(int i = 0; i < districtsJsonArray.length(); ++i) {
				JSONObject districtJsonObject = districtsJsonArray.getJSONObject(i);
				District district = new District();
				district.fillFromJson(districtJsonObject);
				mDistrictList.add(district);
			}
		}
	}

	@Override
	public String toString() {
		return "Province [mDistrictList=" + mDistrictList + ", mProvinceName=" + mProvinceName + "]";
	}
}
