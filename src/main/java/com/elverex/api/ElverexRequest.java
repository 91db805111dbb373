/*
 * Base for JSON requests using the default configuration: parseJSONObject records pagination from
 * the response's Links object, then hands the whole response to the subclass's parseResponse. The
 * pagination state lives on the request, so hasPagination and getPagination mean something only
 * after a response has been parsed.
 */
package com.elverex.api;

import obtalor.com.blowfish.JSONObjectRequest;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.ElverexApp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ElverexRequest<T> extends JSONObjectRequest<T> {

    protected static final String TAG = ElverexRequest.class.getSimpleName();

    /**
     * Null until a response carrying Links is parsed; replaced by each such response, and left as
     * it was by a response without Links.
     */
    private ElverexPagination pagination;


    public ElverexRequest() {
        setConfiguration(ElverexApp.getConfig());
    }

    @Override
    public T parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        // When "Links" is present, "Next" is required, and a missing one throws before
        // parseResponse runs. A JSON null "Next" (the last page) means no further page.
        if (response.has("Links")) {
            pagination = new ElverexPagination();
            JSONObject links = response.getJSONObject("Links");
            pagination.setPaginationQueryString(links.get("Next") == JSONObject.NULL ? null : links.getString("Next"));
        }
        return parseResponse(response);
    }

    /**
     * False both before any parsing and when the last page's Next was null.
     */
    public boolean hasPagination() {
        return pagination != null && pagination.hasPagination();
    }

    public ElverexPagination getPagination() {
        return pagination;
    }

    public abstract T parseResponse(JSONObject response) throws JSONException;

    @Override
    public void onResponse(T response, boolean isCached) throws ConsumeResponseError {

    }


}
