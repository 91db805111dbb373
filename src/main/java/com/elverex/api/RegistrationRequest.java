/*
 * Builds a POST to the user endpoint with the login, password and Facebook id and token as form
 * fields. On success, parseResponse turns the "Utente" object into a User and replaces the stored
 * credentials. It pairs the returned login name with the password given to the constructor.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import com.elverex.ElverexApp;
import com.elverex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest extends ElverexRequest<User> {
  protected static final String TAG = RegistrationRequest.class.getSimpleName();

  private static final String URL = "/Utente";
  /**
   * Kept from construction because parseResponse stores it with the login name read from the
   * response.
   */
  private final String mUserPassword;

  public RegistrationRequest(String loginName, String userPassword,
                             String facebookId, String facebookAccessToken){
    setPath(URL);
    setMethod(Request.Method.Post);
    setConfiguration(ElverexApp.getConfig());

    this.mUserPassword = userPassword;

    FormUrlEncodedTypedOutput body = new FormUrlEncodedTypedOutput();
    body.addField("Login", loginName);
    body.addField("Password", userPassword);
    body.addField("IDFB", facebookId);
    body.addField("TokenFB", facebookAccessToken);

    addMimeParameters(body);
  }

  @Override
  public User parseResponse(JSONObject response) throws JSONException {
    User user = new User();
    user.fillFromJson(response.getJSONObject("Utente"));
    // Old credentials are cleared before the new pair is stored, so only the registered account
    // remains.
    ElverexApp.clearUserCredentials();
    ElverexApp.storeUserCredentials(user.getLoginName(), mUserPassword);
    return user;
  }

  @Override
  public void onResponse(User response, boolean fromCache) throws ConsumeResponseError {
    super.onResponse(response, fromCache);
  }

}
