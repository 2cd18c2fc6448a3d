/*
 * Runs the GET and POST requests of SyncHttpClient off the caller's thread, so get and post return
 * at once. Each call hands a task to one shared cached thread pool, and that task calls the
 * inherited request method with the matching Method value, so request and its use of the handler
 * run on a pool thread.
 */
package com.zensatra.statistics.sdk.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求类: 异步http请求类
 */
public class AsyncHttpClient extends SyncHttpClient {
    public final ExecutorService threadPool;

    public AsyncHttpClient() {
        super();
        // A cached pool reuses idle threads and creates a new one when none is free, so concurrent
        // requests do not wait in a queue behind each other.
        threadPool = Executors.newCachedThreadPool();
    }

    /**
     * 异步get请求
     *
     * @param url             url
     * @param responseHandler 请求回调
     */
    @Override
    public void get(final String url, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // GET sends no parameters, so null is passed where POST passes its map.
                request(url, Method.GET, null, responseHandler);
            }
        });
    }

    /**
     * 异步post请求
     *
     * @param url             url
     * @param jsonInString    请求参数
     * @param responseHandler 请求回调
     */
    @Override
    public void post(final String url, final Map<String, String> jsonInString,
                     final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(url, Method.POST, jsonInString, responseHandler);
            }
        });
    }
}
