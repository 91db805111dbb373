/*
 * Fetches the current user from Utente with the authenticated configuration, parses the Utente
 * object into a User and, as a side effect of parsing, records its login name on ElverexApp.
 */
package com.elverex.api;

import android.util.Log;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.ElverexApp;
import com.elverex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ElverexAuthRequest<User> {
    private static final String URL = "/Utente";

    public static String TAG = LoginRequest.class.getSimpleName();

    /**
     * Relies on whatever credentials ElverexApp already holds, through the configuration set by
     * the superclass constructor.
     */
    public LoginRequest() {
        setPath(URL);
        setMethod(Request.Method.Get);
        setParseBodyOnError(true);
    }

    public LoginRequest(String username, String password) {
        // Credentials are cleared and stored before the configuration is set again, and they stay
        // stored even if the login then fails.
        ElverexApp.clearUserCredentials();
        ElverexApp.storeUserCredentials(username, password);

        setConfiguration(ElverexApp.getAuthConfig());
        setPath(URL);
        setMethod(Request.Method.Get);
        setParseBodyOnError(true);
    }


    @Override
    public User parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        User user = new User();
        JSONObject jresponse = response.getJSONObject("Utente");
        user.fillFromJson(jresponse);
        // The username is saved during parsing, so it is already set before onResponse runs.
        ElverexApp.setUsername(user.getLoginName());
        return user;
    }

    @Override
    public void onResponse(User user, boolean isCached) throws ConsumeResponseError {
        Log.d(TAG, "Response: " + user.toString());
    }

    @Override
    public void onErrorResponse(String body, int responseCode) throws ConsumeResponseError {
        super.onErrorResponse(body, responseCode);
        Log.d(TAG, "Response: " + body);
    }
}
