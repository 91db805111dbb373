/*
 * Fetches one plan version by id from the same VersioneList endpoint as the search request, with
 * the id as a path segment, and fills a PlanSnapshot from the Versione object.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.ElverexApp;
import com.elverex.model.PlanSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchSingleSnapshotPlanRequest extends ElverexRequest<PlanSnapshot> {
    private static final String URL = "/VersioneList";
    protected final String TAG = FetchSingleSnapshotPlanRequest.class.getSimpleName();


    public FetchSingleSnapshotPlanRequest(long planId) {
        setPath(URL + "/" + Long.toString(planId));
        setMethod(Request.Method.Get);
        // Repeats the configuration the superclass constructor already set.
        setConfiguration(ElverexApp.getConfig());
    }

    @Override
    public PlanSnapshot parseResponse(JSONObject response) throws JSONException {

        PlanSnapshot plan = new PlanSnapshot();
        // A missing or null Versione yields an unfilled PlanSnapshot rather than null.
        if (!response.isNull("Versione")) {
            JSONObject jPlan = response.getJSONObject("Versione");
            plan.fillFromJSON(jPlan);
        }
        return plan;
    }

    @Override
    public void onResponse(PlanSnapshot plan, boolean isCached) throws ConsumeResponseError {
        super.onResponse(plan, isCached);
    }

}
