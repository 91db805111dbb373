/*
 * Turns a raw response body into a caller-defined result: the bytes are decoded as UTF-8 and
 * parsed into a JSONObject. That object and the fromCache flag then go to the subclass's
 * parseJSONObject.
 */
package obtalor.com.blowfish;

import obtalor.com.blowfish.exception.ConsumeRawResponseError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONObjectRequest<T> extends Request<T> {

    public abstract T parseJSONObject(JSONObject obj, boolean fromCache) throws JSONException;

    @Override
    public T parseRawResponse(byte[] rawData, boolean fromCache) throws ConsumeRawResponseError {
        JSONObject obj;
        try {
            obj = new JSONObject(new String(rawData, "UTF-8"));
        } catch (Exception e) {
            throw new ConsumeRawResponseError();
        }
        try {
            // A JSONException from the subclass is printed and rethrown as
            // ConsumeRawResponseError, the same error a body that is not a JSON object gives.
            return parseJSONObject(obj, fromCache);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ConsumeRawResponseError();
        }
    }

}
