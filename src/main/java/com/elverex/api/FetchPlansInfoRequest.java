/*
 * Fetches Comune entries for the given packet ids with the authenticated configuration, turning
 * each element of the Comune array into a PlanInfo stamped with the time it was parsed.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.model.PlanInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPlansInfoRequest extends ElverexAuthRequest<List<PlanInfo>> {
    private static final String URL = "/Comune";
    protected final String TAG = FetchPlansInfoRequest.class.getSimpleName();


    public FetchPlansInfoRequest(String packetIds) {
        setPath(URL);
        // packetIds is sent unchanged as the Pacchetti parameter, so its format is up to the
        // caller.
        addUrlParameter("Pacchetti", packetIds);
        setMethod(Request.Method.Get);
    }

    @Override
    public List<PlanInfo> parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        List<PlanInfo> plans = new ArrayList<>();

        // A missing or null Comune yields an empty list.
        if (!response.isNull("Comune")) {
            JSONArray jPlaninfo = response.getJSONArray("Comune");
            for (int j = 0; j < jPlaninfo.length(); j++) {
                PlanInfo planInfo = new PlanInfo();
                planInfo.fillFromJSON(jPlaninfo.getJSONObject(j));
                // The timestamp is the moment of parsing, taken once per entry, not a value from
                // the server.
                planInfo.setLastUpdate(new Date());
                plans.add(planInfo);

            }
        }
        return plans;
    }

    @Override
    public void onResponse(List<PlanInfo> planList, boolean isCached) throws ConsumeResponseError {
    }

}
