package com.zensatra.statistics.sdk.http;

/**
 * 请求方式: get或post
 */
public enum Method {
    /**
     * Selects the request type that request() receives from AsyncHttpClient.
     */
    GET, POST
}
