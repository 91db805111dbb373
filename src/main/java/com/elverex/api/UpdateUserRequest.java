/*
 * Sends a PUT to the user endpoint, with the user id appended to the path and the profile fields
 * form-encoded in the body. On success it builds a User from the "Utente" object and updates the
 * stored username to the returned login name. It does not touch the stored password.
 */
package com.elverex.api;

import obtalor.com.blowfish.Request;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import com.elverex.ElverexApp;
import com.elverex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest extends ElverexAuthRequest<User> {

  public static String TAG = UpdateUserRequest.class.getSimpleName();

  private static final String URL = "/Utente";

  public UpdateUserRequest(Long userId, String loginName, String name, String surname,
                           String birthDate, String province, String municipality, String street,
                           String streetNum, String interior, String tel, String mobile,
                           String facebookId, String twitterId){
    // userId is unboxed by Long.toString, so a null id throws NullPointerException while the
    // request is built; id 15 gives "/Utente/15".
    setPath(URL + "/" + Long.toString(userId));
    setMethod(Request.Method.Put);

    FormUrlEncodedTypedOutput body = new FormUrlEncodedTypedOutput();
    body.addField("Login", loginName);
    body.addField("Nome", name);
    body.addField("Cognome", surname);
    body.addField("DataNascita", birthDate);
    body.addField("Provincia", province);
    body.addField("Comune", municipality);
    body.addField("Via", street);
    body.addField("Civico", streetNum);
    body.addField("Interno", interior);
    body.addField("Telefono", tel);
    body.addField("Cellulare", mobile);
    body.addField("IDFB", facebookId);
    body.addField("IDTW", twitterId);

    addMimeParameters(body);
  }


  @Override
  public User parseJSONObject(JSONObject response, boolean fromCache) throws JSONException {
    User user = new User();
    user.fillFromJson(response.getJSONObject("Utente"));
    ElverexApp.setUsername(user.getLoginName());
    return user;
  }

  @Override
  public void onResponse(User response, boolean fromCache) throws ConsumeResponseError {

  }
}
