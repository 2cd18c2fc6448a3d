/*
 * Turns raw response bytes into a UTF-8 string, drops a leading byte order mark, and passes the
 * result to the subclass's string onSuccess.
 */
package com.zensatra.statistics.sdk.http;

import java.io.UnsupportedEncodingException;

/**
 * responseMessage转化为字符串的处理类
 */
public abstract class TextResponseHandler extends ResponseHandler {
    public static final String UTF8_BOM = "\uFEFF";

    public abstract void onSuccess(String content);

    @Override
    public void onSuccess(byte[] responseBytes) {
        String response = getString(responseBytes);
        onSuccess(response);
    }

    public static String getString(byte[] data) {
        try {
            // Null bytes give a null string, and that null is passed on to onSuccess unchanged.
            String result = data == null ? null : new String(data, "UTF-8");
            if (result != null && result.startsWith(UTF8_BOM)) {
                return result.substring(1);
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
