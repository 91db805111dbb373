/*
 * Fetches one full plan version by id from VersioneAll and fills a Plan from the response's
 * Versione object.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.ElverexApp;
import com.elverex.model.Plan;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchSinglePlanRequest extends ElverexRequest<Plan> {
    private static final String URL = "/VersioneAll";
    protected final String TAG = FetchSinglePlanRequest.class.getSimpleName();


    public FetchSinglePlanRequest(long planId) {
        setPath(URL + "/" + Long.toString(planId));
        setMethod(Request.Method.Get);
        // Repeats the configuration already applied by the ElverexRequest constructor.
        setConfiguration(ElverexApp.getConfig());
    }

    @Override
    public Plan parseResponse(JSONObject response) throws JSONException {

        Plan plan = new Plan();
        // When Versione is missing or null the result is an empty Plan, never null, so callers
        // cannot tell absence by checking for null.
        if (!response.isNull("Versione")) {
            JSONObject jPlan = response.getJSONObject("Versione");
            plan.fillFromJson(jPlan);
        }
        return plan;
    }

    @Override
    public void onResponse(Plan plan, boolean isCached) throws ConsumeResponseError {
        super.onResponse(plan, isCached);
    }

}
