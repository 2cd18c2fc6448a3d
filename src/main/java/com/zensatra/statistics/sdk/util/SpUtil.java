/*
 * Stores and reads string values in the private "JZUserToken" preferences file, using the context
 * held by JZStatisticsHelper. The SharedPreferences handle is fetched on first use and cached in
 * the static sp field, so later calls reuse it.
 */
package com.zensatra.statistics.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensatra.statistics.sdk.JZStatisticsHelper;

public class SpUtil {
    public static final String name = "JZUserToken";
    public static SharedPreferences sp;

    /**
     * Returns "" both when no context is available yet and when the key has never been saved.
     */
    public static String getString(String key) {
        if(JZStatisticsHelper.getInstance().getContext()==null){
            return "";
        }
        if(sp==null){
            sp = JZStatisticsHelper.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, "");
    }

    /**
     * Skipped while the helper has no context. apply() updates memory at once and writes to disk
     * in the background.
     */
    public synchronized static void saveString(String key, String value) {
        if(JZStatisticsHelper.getInstance().getContext()==null){
            return;
        }
        if(sp==null){
            sp = JZStatisticsHelper.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).apply();
    }
}
