package com.elverex.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Simple model used when we only need to pass simple infos about plans order and update versions of each plan.
 * By default all values are to -1
 *
 */
public class PlanDataModel implements Serializable{

	private static final long serialVersionUID = -5195838289414311548L;

	public PlanDataModel(){
		planId=-1;
		versionId=-1;
	}
	
	public PlanDataModel(long pId, long vId){
		planId=pId;
		versionId=vId;
	}

    public long getPlanId() {
        return planId;
    }

    public long getVersionId() {
        return versionId;
    }

    private long planId;
    private long versionId;
	
	/**
	 * optLong yields 0 for a missing key, so a parsed model has 0, not the constructor's -1, for
	 * any absent id. The same JSON object is returned to the caller.
	 */
	public JSONObject fillFromJson(JSONObject json){
		planId = json.optLong("IDPacchetto");
		versionId = json.optLong("IDVersione");
		return json;
	}
}
