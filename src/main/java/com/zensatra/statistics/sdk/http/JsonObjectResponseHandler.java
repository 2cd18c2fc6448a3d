package com.zensatra.statistics.sdk.http;

public abstract class JsonObjectResponseHandler extends TextResponseHandler {
    @Override
    public void onSuccess(String content) {
        onSuccess(content);
    }
}
