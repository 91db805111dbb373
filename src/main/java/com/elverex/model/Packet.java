/*
 * Holds a packet's id, web URL and product id, set from one JSON object by fillFromJSON and read
 * back through getters.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Pacchetto di livelli che servono al popolamento
 *  delle aree di interesse 
 */
public class Packet extends AbstractModel {
	protected static final String TAG = "Packet";
	private static final long serialVersionUID = 5809140380332446610L;

	private long mPacketId;
	private String mWebURL;
	private long mProductId;
	
	public long getPacketId() {
		return mPacketId;
	}
	
	public String getWebURL() {
		return mWebURL;
	}
	
	public long getProductId() {
		return mProductId;
	}
	
	public void fillFromJSON(JSONObject jsonObject) throws JSONException {
		// All three keys are required: a missing one makes the getter throw JSONException, with
		// the fields read before it already assigned.
		mPacketId = jsonObject.getLong("IDPacchetto");
		mWebURL = jsonObject.getString("WebURL");
		mProductId = jsonObject.getLong("ProductID");
	}
	
	@Override
	public String toString() {
		return "Pacchetto [mPacketId=" + mPacketId + ", mWebURL=" + mWebURL
				+ ", mProductId=" + mProductId + "]";
	}
}
