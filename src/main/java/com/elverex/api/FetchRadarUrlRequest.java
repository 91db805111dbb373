/*
 * Looks up the radar page address and always returns it with a zoom query appended.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchRadarUrlRequest extends ElverexRequest<String> {
    private static final String URL = "/Radar";
    protected final String TAG = FetchRadarUrlRequest.class.getSimpleName();


    public FetchRadarUrlRequest() {
        setPath(URL);
        setMethod(Request.Method.Get);
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException {
        // Fallback used when Radar is missing or null or has no url key.
        String urlRet = "https://radar.protezionecivile.it";
        if (!response.isNull("Radar")) {
            JSONObject radar = response.getJSONObject("Radar");
            if (radar.has("url")) {
                urlRet = radar.getString("url");
            }
        }
        // The suffix is appended as is, so a server url that already holds a query string gets a
        // second question mark.
        return urlRet+"?zoom=5";
    }

    @Override
    public void onResponse(String url, boolean isCached) throws ConsumeResponseError {
        super.onResponse(url, isCached);
    }
}
