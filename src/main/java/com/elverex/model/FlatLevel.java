/*
 * Holds one level record from JSON: its id, packet id, parent id, path and name. ChildLevel copies
 * the id, packet id and name from it, and sameId compares two records by id alone.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlatLevel extends AbstractModel {
	/*--- Constants ---------------------------------------------*/
	protected static final String TAG = "FlatLevel";
	private static final long serialVersionUID = -7202090737447024846L;

	/*--- Private Variables -------------------------------------*/
	private long mId;
	private long mPacketId;
	private long mParentId;
	private String mPath;
	private String mName;

	/*--- Getter and Setter -------------------------------------*/
	public long getId() {
		return mId;
	}
	
	public long getPacketId() {
		return mPacketId;
	}
	
	public long getParentId() {
		return mParentId;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getName() {
		return mName;
	}

	public void fillFromJson(JSONObject jsonObject) throws JSONException {
		// Each of the five keys is required; getLong and getString throw JSONException on a
		// missing key, leaving fields read earlier already assigned.
		mId = jsonObject.getLong("IDLivello");
		mPacketId = jsonObject.getLong("IDPacchetto");
		mParentId = jsonObject.getLong("IDPadre");
		mPath = jsonObject.getString("Path");
		mName = jsonObject.getString("Livello");
	}
	
	@Override
	public String toString() {
		// The text is labelled "Level" and shows the id as mLevelId.
		return "Level [mLevelId=" + mId + ", mPacketId=" + mPacketId
				+ ", mParentId=" + mParentId + ", mPath=" + mPath + ", mName="
				+ mName + "]";
	}
	
	/**
	 * Packet id, parent id, path and name are ignored, so two records with equal ids compare true;
	 * a null argument throws NullPointerException.
	 */
	public boolean sameId(FlatLevel compareFlatLevel) {
		return this.mId == compareFlatLevel.getId();
	}
}
