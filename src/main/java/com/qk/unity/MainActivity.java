package com.qk.unity;

import android.os.Bundle;

import com.qk.util.QiYuUtil;
import com.zensatra.ni.SDKUtil;
import com.zensatra.statistics.ad.JAdManagerHelper;

/**
 * The game's launcher activity: starts the statistics and ad reporting, the sign-in and billing SDK
 * and the customer support, with the game and channel ids from the manifest.
 */
public class MainActivity extends JzyxUnityPlayerproxyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JAdManagerHelper.getInstance().onCreate(this, getConfigValue("game_id"), getConfigValue("channel_id"));
        JAdManagerHelper.getInstance().init(this);
        SDKUtil.init(this);
        SDKUtil.initSDK();
        QiYuUtil.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JAdManagerHelper.getInstance().onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JAdManagerHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
