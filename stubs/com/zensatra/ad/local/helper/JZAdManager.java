// Stand-in for the ad plug-in of ad_channel "local", which JZAdLoadService loads by class name.
package com.zensatra.ad.local.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zensatra.statistics.ad.IJZAdManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Logs each call with its arguments, one line each, tag "ad-plugin".
 */
public class JZAdManager implements IJZAdManager {
    private static final String TAG = "ad-plugin";

    @Override
    public void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getName());
    }

    @Override
    public void load(Context context) {
        Log.i(TAG, "load");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }

    @Override
    public void recharge(Context context, HashMap<String, String> params) {
        Log.i(TAG, "recharge amount " + params.get("amount"));
    }

    @Override
    public void active(Context context, HashMap<String, String> params) {
        Log.i(TAG, "active " + params);
    }

    @Override
    public void login(Context context, HashMap<String, String> params) {
        Log.i(TAG, "login " + params);
    }

    @Override
    public void register(Context context, HashMap<String, String> params) {
        Log.i(TAG, "register " + params);
    }

    @Override
    public void createGameRole(Context context, HashMap<String, String> params) {
        Log.i(TAG, "createGameRole " + params);
    }

    @Override
    public void event(Context context, String eventName, HashMap<String, String> params) {
        Log.i(TAG, "event " + eventName + " " + params);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
    }
}
