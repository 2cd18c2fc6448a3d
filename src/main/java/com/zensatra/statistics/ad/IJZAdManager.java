package com.zensatra.statistics.ad;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * The ad plug-in's interface. JZAdLoadService loads the channel's implementation by class name and
 * JZAdSendService hands it each game event.
 */
public interface IJZAdManager {
    void init(Activity activity);

    void load(Context context);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void recharge(Context context, HashMap<String, String> params);

    void active(Context context, HashMap<String, String> params);

    void login(Context context, HashMap<String, String> params);

    void register(Context context, HashMap<String, String> params);

    void createGameRole(Context context, HashMap<String, String> params);

    void event(Context context, String eventName, HashMap<String, String> params);

    void onResume();
}
