/*
 * Fetches the list from the Ente endpoint with the default configuration and parses each element
 * of its Regioni array into a Region, in array order.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.ElverexApp;
import com.elverex.model.Region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRPMRequest extends ElverexRequest<List<Region>> {
    private static final String URL = "/Ente";


    public FetchRPMRequest() {
        setPath(URL);
        setMethod(Request.Method.Get);
        // Repeats the configuration already applied by the ElverexRequest constructor.
        setConfiguration(ElverexApp.getConfig());
    }

    @Override
    public List<Region> parseResponse(JSONObject response) throws JSONException {
        List<Region> regioni = new ArrayList<>();
        // A null response gives an empty list, but a present response without Regioni throws
        // JSONException from getJSONArray.
        if (response != null) {
            JSONArray jregions = response.getJSONArray("Regioni");
            for (int j = 0; j < jregions.length(); j++) {
                Region region = new Region();
                region.fillFromJson(jregions.getJSONObject(j));
                regioni.add(region);
            }
        }
        return regioni;
    }

    @Override
    public void onResponse(List<Region> regioni, boolean isCached) throws ConsumeResponseError {
        super.onResponse(regioni, isCached);
    }

}
