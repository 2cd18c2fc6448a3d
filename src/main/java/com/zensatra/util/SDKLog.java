package com.zensatra.util;

import android.util.Log;

import com.zensatra.ni.SDKUtil;

/**
 * Log lines of the sign-in and billing wrapper, written only while SDKUtil's log switch is on.
 */
public class SDKLog {
    private static final String TAG = "SDKLog";

    public static void info(String message) {
        if (SDKUtil.isLogEnabled()) {
            Log.i(TAG, message);
        }
    }
}
