/*
 * Fetches one alert by id with the authenticated configuration and builds an Alert from the
 * response's Allerta object.
 */
package com.elverex.api;

import android.util.Log;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.model.Alert;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAlertDetailRequest extends ElverexAuthRequest<Alert> {
    private static final String URL = "/Allerte";

    protected final String TAG = FetchAlertDetailRequest.class.getSimpleName();


    public FetchAlertDetailRequest(long alertId) {
        setPath(URL + "/" + Long.toString(alertId));
        setMethod(Request.Method.Get);
        // Paired with onErrorResponse below, which logs the error body it receives.
        setParseBodyOnError(true);
    }

    @Override
    public Alert parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        Alert alert = new Alert();
        // getJSONObject throws JSONException when Allerta is missing or null, so an empty Alert is
        // never returned.
        JSONObject allerta = response.getJSONObject("Allerta");
        alert.fillFromJson(allerta);

        return alert;
    }

    @Override
    public void onErrorResponse(String body, int responseCode) throws ConsumeResponseError {
        // The superclass handling runs before the body is logged.
        super.onErrorResponse(body, responseCode);
        Log.d(TAG, "Response: " + body);
    }

    @Override
    public void onResponse(Alert alert, boolean isCached) throws ConsumeResponseError {
    }

}
