/*
 * Requests the alert list with the authenticated configuration, sending the channels of every
 * locally known plan as a JSON array in a form-encoded Canali field. Each element of the Allerta
 * array in the reply becomes an Alert, kept in array order.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import com.elverex.ElverexApp;
import com.elverex.download.PlanData;
import com.elverex.model.Alert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAlertListRequest extends ElverexAuthRequest<List<Alert>> {
    private static final String URL = "/Allerte";

    protected final String TAG = FetchAlertListRequest.class.getSimpleName();

    public FetchAlertListRequest() {
        setPath(URL);
        setMethod(Request.Method.Get);
        // The channel list is built once, at construction, so plans added locally afterwards are
        // not part of this request.
        String channelList = getChannelList();
        FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        output.addField("Canali", channelList);
        addMimeParameters(output);
    }

    /**
     * Serialises each PlanData's jsonChannel value in list order; an empty local list yields "[]".
     */
    private String getChannelList() {
        List<PlanData> localPlanIdList = ElverexApp.getLocalPlanIdList();
        JSONArray jsonChannelList = new JSONArray();
        for (PlanData planData : localPlanIdList) {
            jsonChannelList.put(planData.jsonChannel());
        }
        return jsonChannelList.toString();
    }


    @Override
    public List<Alert> parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        List<Alert> alerts = new ArrayList<>();

        // A missing or null Allerta gives an empty list, not null.
        if (!response.isNull("Allerta")) {
            JSONArray jAlert = response.getJSONArray("Allerta");
            for (int j = 0; j < jAlert.length(); j++) {
                Alert alert = new Alert();
                alert.fillFromJson(jAlert.getJSONObject(j));
                alerts.add(alert);
            }
        }
        return alerts;
    }

    @Override
    public void onResponse(List<Alert> alertList, boolean isCached) throws ConsumeResponseError {
    }

}
