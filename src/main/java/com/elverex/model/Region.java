/*
 * Holds a region name and its provinces; fillFromJson turns each "Province" entry into a Province,
 * which loads its own districts, so one call parses the whole nested tree.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region extends AbstractModel {

	private static final long serialVersionUID = -1917051384743979722L;
	protected static final String TAG = "Region";
	
	private String mRegionName;
	private List<Province> mProvinceList = new ArrayList<Province>();
			
	public String getRegionName() {
		return mRegionName;
	}

	public List<Province> getProvinceList() {
		return mProvinceList;
	}

	public void fillFromJson(JSONObject item) throws JSONException {
		mRegionName = item.getString("Nome");
		// An absent or null "Province" key leaves the list empty. A failure in any nested province
		// or district aborts the call, and the provinces added before it are kept.
		if(!item.isNull("Province")) {
			JSONArray provincesJsonArray = item.getJSONArray("Province");
			for(int i = 0; i < provincesJsonArray.length(); ++i) {
				JSONObject provinceJsonObject = provincesJsonArray.getJSONObject(i);
				Province province = new Province();
				province.fillFromJson(provinceJsonObject);
				mProvinceList.add(province);
			}
		}
	}

	@Override
	public String toString() {
		return "Region [mRegionName=" + mRegionName + ", mProvinceList=" + mProvinceList + "]";
	}
}
