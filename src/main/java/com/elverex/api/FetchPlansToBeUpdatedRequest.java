/*
 * Posts the locally held plan versions as a JSON array in the form field Current and parses the
 * VersioneUpdated array of the reply into PlanDataModel objects. Both constructors build the same
 * body shape, a list of many plans or a one-element array for a single plan, with each element
 * coming from PlanData.toJson.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import com.elverex.download.PlanData;
import com.elverex.model.PlanDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPlansToBeUpdatedRequest extends ElverexRequest<List<PlanDataModel>> {
    private static final String URL = "/VersioneUpdated";
    public static String TAG = FetchPlansToBeUpdatedRequest.class.getSimpleName();


    public FetchPlansToBeUpdatedRequest(List<PlanData> planDataList) {
        setPath(URL);
        setMethod(Request.Method.Post);
        // Serialised at construction, so later changes to planDataList do not alter the body.
        String currentPlans = planDataListToString(planDataList);
        FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        output.addField("Current", currentPlans);
        addMimeParameters(output);
    }

    public FetchPlansToBeUpdatedRequest(PlanData planData) {
        setPath(URL);
        setMethod(Request.Method.Post);
        JSONArray currentPlans = new JSONArray();
        // Wrapped in an array so the server receives the same shape as from the list constructor.
        currentPlans.put(planData.toJson());
        FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        output.addField("Current", currentPlans.toString());
        addMimeParameters(output);
    }


    @Override
    public List<PlanDataModel> parseResponse(JSONObject response) throws JSONException {
        List<PlanDataModel> plans = new ArrayList<>();
        // Unlike the other list requests here, a missing VersioneUpdated is not treated as empty:
        // getJSONArray throws JSONException.
        JSONArray jPlan = response.getJSONArray("VersioneUpdated");
        for (int j = 0; j < jPlan.length(); j++) {
            PlanDataModel plan = new PlanDataModel();
            plan.fillFromJson(jPlan.getJSONObject(j));
            plans.add(plan);
        }
        return plans;
    }

    /**
     * Keeps list order; an empty list gives "[]".
     */
    private String planDataListToString(List<PlanData> planDataList) {
        JSONArray jsonPlanList = new JSONArray();
        for (PlanData planData : planDataList) {
            jsonPlanList.put(planData.toJson());
        }
        return jsonPlanList.toString();
    }

    @Override
    public void onResponse(List<PlanDataModel> planList, boolean isCached) throws ConsumeResponseError {
    }

}
