/*
 * Turns a raw response body into a caller-defined result: the bytes are decoded as UTF-8 and
 * parsed into a JSONArray. That array and the fromCache flag then go to the subclass's
 * parseJSONArray.
 */
package obtalor.com.blowfish;

import obtalor.com.blowfish.exception.ConsumeRawResponseError;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONArrayRequest<T> extends Request<T> {

    public abstract T parseJSONArray(JSONArray array, boolean fromCache) throws JSONException;

    @Override
    public T parseRawResponse(byte[] rawData, boolean fromCache) throws ConsumeRawResponseError {
        JSONArray arr;
        try {
            arr = new JSONArray(new String(rawData, "UTF-8"));
        } catch (Exception e) {
            throw new ConsumeRawResponseError();
        }
        try {
            // A JSONException from the subclass is printed and rethrown as
            // ConsumeRawResponseError, the same error a malformed body gives.
            return parseJSONArray(arr, fromCache);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ConsumeRawResponseError();
        }
    }

}
