/*
 * Holds an immutable pair of plan id and version id and turns it into JSON bodies: one with both
 * ids and one with the plan's channel.
 */
package com.elverex.download;

import com.elverex.ElverexApp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanData implements Serializable {
	
	private static final long serialVersionUID = -5195838289414311548L;
	
	private final long planId;
	private final long versionId;

	public PlanData(long planId, long versionId) {
		this.planId = planId;
		this.versionId = versionId;
	}

	public long getPlanId() {
		return planId;
	}
	
	public long getVersionId() {
		return versionId;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("IDPacchetto", planId);
			json.put("IDVersione", versionId);
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null instead of a partly filled object when a put fails.
			return null;
		}
		return json;
	}
	
	/**
	 * Wraps the channel that ElverexApp maps to this plan.
	 */
	public JSONObject jsonChannel() {
		String channel = ElverexApp.getPlanChannel(this);
		JSONObject json = new JSONObject();
		try {
			// If getPlanChannel returns null, org.json's put removes the key, so the result is an
			// empty object.
			json.put("Channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}
	
}
