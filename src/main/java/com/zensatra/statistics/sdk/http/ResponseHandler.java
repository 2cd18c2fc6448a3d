package com.zensatra.statistics.sdk.http;

/**
 * Receives the outcome of one request made by SyncHttpClient.
 */
public abstract class ResponseHandler {
    /**
     * The body of a 2xx response.
     */
    public abstract void onSuccess(byte[] responseBytes);

    /**
     * A non-2xx status or an error on the way.
     */
    public abstract void onFailure(Throwable error);
}
