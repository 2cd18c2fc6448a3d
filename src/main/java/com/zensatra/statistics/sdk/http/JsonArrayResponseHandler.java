/*
 * Parses the decoded response text as a JSON array and hands it to the subclass, sending any parse
 * error to onFailure instead.
 */
package com.zensatra.statistics.sdk.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 将请求结果转化为JsonArray
 */
public abstract class JsonArrayResponseHandler extends TextResponseHandler {
    @Override
    public void onSuccess(String content) {
        try {
            onSuccess(new JSONArray(content));
        } catch (JSONException e) {
            onFailure(e);
        }
    }

    public abstract void onSuccess(JSONArray response);
}
