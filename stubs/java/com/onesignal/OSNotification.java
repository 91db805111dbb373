package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the OneSignal Android SDK 4.x (com.onesignal:OneSignal), which no reachable
 * registry serves and whose push service can't be had here. A received notification: its title
 * and the additional data of its payload.
 */
public class OSNotification {

    private final String title;
    private final JSONObject additionalData;

    public OSNotification(String title, JSONObject additionalData) {
        this.title = title;
        this.additionalData = additionalData;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("additionalData", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
