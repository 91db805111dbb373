/*
 * Searches plan versions on the VersioneList endpoint by location, by region plus location, by
 * title, or by point plus distance. Each constructor first goes through init for path, method and
 * configuration, then adds its URL parameters. The response's Versione array is parsed into
 * PlanSnapshot objects, while ElverexRequest tracks pagination from the Links object.
 */
package com.elverex.api;

import android.location.Location;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.google.android.gms.maps.model.LatLng;
import com.elverex.ElverexApp;
import com.elverex.model.PlanSnapshot;

import it.app3.android.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAllPlanRequest extends ElverexRequest<List<PlanSnapshot>> {
    private static final String URL = "/VersioneList";
    protected final String TAG = FetchAllPlanRequest.class.getSimpleName();


    /**
     * A null location sends the request with no coordinate parameters at all.
     */
    public FetchAllPlanRequest(Location location) {
        init(null);
        if (location != null) {
            addUrlParameter("Latitudine", Double.toString(location.getLatitude()));
            addUrlParameter("Longitudine", Double.toString(location.getLongitude()));
        }
    }

    /**
     * Unlike the one-argument form, location must be non-null here, or getLatitude throws
     * NullPointerException.
     */
    public FetchAllPlanRequest(Location location, String region) {
        // region is appended to the path after a question mark, so it must already be a query
        // fragment: a region of a=b gives the path /VersioneList?a=b.
        init(region);
        addUrlParameter("Latitudine", Double.toString(location.getLatitude()));
        addUrlParameter("Longitudine", Double.toString(location.getLongitude()));
    }

    public FetchAllPlanRequest(String name) {
        init(null);
        addUrlParameter("Titolo", name);
    }


    public FetchAllPlanRequest(LatLng latLng, int distance) {
        init(null);
        addUrlParameter("Latitudine", Double.toString(latLng.latitude));
        addUrlParameter("Longitudine", Double.toString(latLng.longitude));
        // distance is sent as a plain decimal integer in Distanza.
        addUrlParameter("Distanza", Integer.toString(distance));
    }


    private void init(String region) {
        if (region != null) {
            setPath(URL + "?" + region);
        } else {
            setPath(URL);
        }

        setMethod(Request.Method.Get);
        // Repeats the configuration already set by the ElverexRequest constructor.
        setConfiguration(ElverexApp.getConfig());
    }


    @Override
    public List<PlanSnapshot> parseResponse(JSONObject response) throws JSONException {
        List<PlanSnapshot> plans = new ArrayList<>();
        // A missing or null Versione yields an empty list.
        if (!response.isNull("Versione")) {
            JSONArray jPlan = response.getJSONArray("Versione");
            for (int j = 0; j < jPlan.length(); j++) {
                PlanSnapshot plan = new PlanSnapshot();
                plan.fillFromJSON(jPlan.getJSONObject(j));
                plans.add(plan);
                Log.d(TAG, "PACKET ID " + plan.getPacketId());
                Log.d(TAG, "PACKET ID " + plan.getVersionId());
            }
        }

        return plans;
    }

    @Override
    public void onResponse(List<PlanSnapshot> planList, boolean isCached) throws ConsumeResponseError {
        super.onResponse(planList, isCached);

    }

}
