/*
 * Sends a POST to the password token endpoint with the login as its only form field. A reply that
 * reaches parsing is reported to listeners as success.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import com.elverex.ElverexApp;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordRequest extends ElverexRequest<Boolean> {

  protected static final String TAG = RetrievePasswordRequest.class.getSimpleName();

  private static final String URL = "/Password/token";

  public RetrievePasswordRequest(String username){

    setPath(URL);
    setMethod(Request.Method.Post);
    setConfiguration(ElverexApp.getConfig());

    FormUrlEncodedTypedOutput body = new FormUrlEncodedTypedOutput();
    body.addField("Login", username);

    addMimeParameters(body);
  }

  @Override
  public Boolean parseResponse(JSONObject response) throws JSONException {
    // The response body is ignored: any JSON that parses yields true, so failures surface only
    // through the error path.
    return true;
  }

  @Override
  public void onResponse(Boolean response, boolean fromCache) throws ConsumeResponseError {
    super.onResponse(response, fromCache);
  }

}
