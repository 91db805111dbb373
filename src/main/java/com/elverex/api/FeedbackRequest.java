/*
 * Posts a feedback text as a form-encoded body to the mail endpoint and reads back whether the
 * server reports the mail as sent.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import com.elverex.ElverexApp;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends ElverexAuthRequest<Boolean> {
    private static final String URL = "/InviaMail";
    public static String TAG = FeedbackRequest.class.getSimpleName();

    /**
     * The authenticated configuration comes from the ElverexAuthRequest constructor, which runs
     * before this body.
     */
    public FeedbackRequest(String text) {
        setPath(URL);
        setMethod(Request.Method.Post);
        FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        output.addField("Testo", text);
        addMimeParameters(output);
    }

    public FeedbackRequest(String text, long packetId) {
        setPath(URL);
        setMethod(Request.Method.Post);
        // Repeats the configuration already set by the superclass constructor; this form also
        // sends the packet id, formatted as a decimal string.
        setConfiguration(ElverexApp.getAuthConfig());
        FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        output.addField("Testo", text);
        output.addField("IDPacchetto", Long.toString(packetId));
        addMimeParameters(output);
    }

    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        // A missing InviaMail field throws JSONException rather than yielding false.
        return response.getBoolean("InviaMail");
    }



    @Override
    public void onResponse(Boolean sent, boolean isCached) throws ConsumeResponseError {
    }

}
