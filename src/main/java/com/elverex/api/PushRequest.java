/*
 * Posts a push message with its title and a plan as form fields to the push endpoint, using the
 * authenticated configuration, and returns the server's result flag.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRequest extends ElverexAuthRequest<Boolean> {
    private static final String URL = "/push";

    protected final String TAG = PushRequest.class.getSimpleName();

    private String mTitle;
    private String mMessage;
    private String mPlan;

    public PushRequest(String title, String message, String plan) {
        this.mTitle = title;
        this.mMessage = message;
        this.mPlan = plan;
        setPath(URL);
        setMethod(Request.Method.Post);
        FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        // Field values are sent exactly as given, in title, message, plan order.
        output.addField("title", title);
        output.addField("message", message);
        output.addField("plan", plan);
        addMimeParameters(output);
    }

    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        // Defaults to false when push is missing or null; a present push object without result
        // throws JSONException.
        Boolean result = false;
        if (!response.isNull("push")) {
            JSONObject push = response.getJSONObject("push");
            result = push.getBoolean("result");
        }
        return result;


    }



    @Override
    public void onResponse(Boolean result, boolean isCached) throws ConsumeResponseError {
    }



}
