/*
 * Fetches from the Comune/my endpoint with the authenticated configuration and parses each element
 * of the Comune array into a PlanInfoPush, keeping array order.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.model.PlanInfoPush;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPlansInfoPushRequest extends ElverexAuthRequest<List<PlanInfoPush>> {
    private static final String URL = "/Comune/my";
    protected final String TAG = FetchPlansInfoPushRequest.class.getSimpleName();


    public FetchPlansInfoPushRequest() {
        setPath(URL);
        setMethod(Request.Method.Get);
    }

    @Override
    public List<PlanInfoPush> parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        List<PlanInfoPush> plans = new ArrayList<>();

        // A missing or null Comune yields an empty list rather than null.
        if (!response.isNull("Comune")) {
            JSONArray jPlaninfo = response.getJSONArray("Comune");
            for (int j = 0; j < jPlaninfo.length(); j++) {
                // Each entry starts from two empty strings and is then filled from its JSON
                // element.
                PlanInfoPush planInfo = new PlanInfoPush("","");
                planInfo.fillFromJSON(jPlaninfo.getJSONObject(j));
                plans.add(planInfo);

            }
        }
        return plans;
    }

    @Override
    public void onResponse(List<PlanInfoPush> planList, boolean isCached) throws ConsumeResponseError {
    }

}
