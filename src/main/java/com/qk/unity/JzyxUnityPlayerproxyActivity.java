/*
 * Acts as the abstract base activity for a Unity game, layered over UnityPlayerActivity. It
 * forwards every activity result to the OctoMobHelper singleton and unregisters that helper when
 * the activity is destroyed. On each create it resets the static initGooglePayState flag.
 * getConfigValue reads prefixed string entries from the application's manifest meta-data.
 */
package com.qk.unity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.woobest.crown.aru.UnityPlayerActivity;

import octomob.octomobsdk.OctoMobHelper;

/*
 * Unity上Java回调通用代理类
 */
public abstract class JzyxUnityPlayerproxyActivity extends UnityPlayerActivity {
    private static final String TAG = "jzyx.unity.support";

    private static final String BIND_TYPE_EMAIL = "email";  //邮箱
    private static final int INIT_FAILED = -1;  //初始化失败
    private static final int INIT_DEFAULT = 0;  //默认未初始化
    private static final int INIT_SUCCESS = 1;   //初始化成功

    private String gameObjectName; //unity中主游戏体名

    private String mInitMsg = "";
    private int initState = INIT_DEFAULT;

    /**
     * Static, so every instance shares this flag; onCreate sets it back to false, so a recreated
     * activity always starts uninitialised.
     */
    public static boolean initGooglePayState = false; //谷歌初始化完成标示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGooglePayState = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then every result is handed on whatever its requestCode, leaving
        // OctoMobHelper to pick out the ones it owns.
        OctoMobHelper.getInstance().activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OctoMobHelper.getInstance().unRegister();
    }

    public String getConfigValue(String key) {
        Log.d(TAG, "getConfigValue: " + key);

        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            // For key "server" this reads meta-data "com.zensatra.configValue-server"; a stored
            // "configValue-abc" comes back as "abc". A missing entry gives "", and so does any
            // exception, such as absent meta-data.
            String value = appInfo.metaData.getString("com.zensatra.configValue-" + key);
            if(value == null){
                value = "";
            }
            value = value.replace("configValue-", "");
            return value;
        } catch(Exception e) {
            Log.d(TAG, e.toString());
            return "";
        }
    }
}
