package com.zensatra.statistics.sdk.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectResponseHandler extends TextResponseHandler {
    /**
     * Content that is not a valid JSON object goes to onFailure instead of the object overload.
     */
    @Override
    public void onSuccess(String content) {
        try {
            onSuccess(new JSONObject(content));
        } catch (JSONException e) {
            onFailure(e);
        }
    }

    public void onSuccess(JSONObject response) {
    }
}
