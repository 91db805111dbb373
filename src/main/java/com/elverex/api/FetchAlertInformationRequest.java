/*
 * Fetches an alert packet by id and reports whether alerts are active for it, defaulting to false.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAlertInformationRequest extends ElverexRequest<Boolean> {
    private static final String URL = "/PacchettoAllerte";

    protected final String TAG = FetchAlertInformationRequest.class.getSimpleName();

    public FetchAlertInformationRequest(long packetId) {
        setPath(URL + "/" + Long.toString(packetId));
        setMethod(Request.Method.Get);
    }

    @Override
    public Boolean parseResponse(JSONObject response) throws JSONException {
        boolean alertsEnabled = false;
        // isNull covers both an absent Pacchetto and a JSON null, so either yields false; a
        // present AllerteAttive is read as a boolean and throws if it cannot be one.
        if (!response.isNull("Pacchetto")) {
            JSONObject pacchetto = response.getJSONObject("Pacchetto");
            if (pacchetto.has("AllerteAttive")) {
                alertsEnabled = pacchetto.getBoolean("AllerteAttive");
            }

        }
        return alertsEnabled;
    }

    @Override
    public void onResponse(Boolean alertsEnabled, boolean isCached) throws ConsumeResponseError {
        super.onResponse(alertsEnabled, isCached);
    }
}
