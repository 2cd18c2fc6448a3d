/*
 * Receives OctoMob SDK events and passes each one to the Lua side through LuaNativeBridge, which
 * wraps the callback name and payload into a JSON object and sends it to Unity as "onNativeCall".
 * Most handlers first log through SDKLog. The auth-success handler also stores the signed data in
 * SDKUtil.signature, which is state shared with the rest of the bridge.
 */
package com.zensatra.ni;

import com.zensatra.util.SDKLog;

import octomob.octomobsdk.OctoMob;
import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.features.billing.Transaction;

/**
 * Forwards each OctoMob SDK event through LuaNativeBridge.InvokeCallback under the callback name used in
 * that method.
 */
public class SDKCallback implements OctoMob.OctoMobCallBack {

    OctoMob octoMob = OctoMobHelper.getInstance();

    private static final String TAG = "jzyx OctoMob SDK test";

    public void onPayError(int id, Throwable t) {
        SDKLog.info(String.format("onPayError %s %s", id, t.getLocalizedMessage()));
        // The id and the message are joined with no separator, so id 3 with message "timeout"
        // reaches Lua as "3timeout".
        LuaNativeBridge.InvokeCallback("onPayFailed", id + t.getLocalizedMessage());
    }

    public void onPayReady() {
        SDKLog.info("onPayReady");
        LuaNativeBridge.InvokeCallback("onPayReadyRU");
    }

    public void onPurchased(String productId, Transaction transaction){
        SDKLog.info(String.format("onPurchased %s %s", productId, transaction.toString()));
        // The Lua side receives the Transaction's toString() form, and productId is not part of
        // the payload.
        LuaNativeBridge.InvokeCallback("onPaySuccessRU", transaction.toString());
    }

    public void onUserAuthFailure(Throwable t) {
        SDKLog.info(String.format("onUserAuthFailure %s", t.getLocalizedMessage()));
        LuaNativeBridge.InvokeCallback("onLoginFailed", t.getLocalizedMessage());
    }

    public void onUserAuthSuccess(long userId, String signedData){
        SDKLog.info(String.format("onUserAuthSuccess %s", signedData));
        // The signature is stored before the callback fires, so Lua code handling onLoginSuccessRU
        // can rely on SDKUtil.signature being set; userId is not forwarded.
        SDKUtil.signature = signedData;
        LuaNativeBridge.InvokeCallback("onLoginSuccessRU", signedData);
    }

    public void onUserLogOut(){
        // With no payload, LuaNativeBridge sends the string "{}" as paramString.
        LuaNativeBridge.InvokeCallback("onUserLogOutRU");
    }

    public void onServerChanged(String server){
        SDKLog.info(String.format("onServerChanged %s", server));
        LuaNativeBridge.InvokeCallback("onServerChangedRU", server);
    }
    public void onServerChangeError(Throwable t){
        SDKLog.info(String.format("onServerChangeError %s", t.getLocalizedMessage()));
        LuaNativeBridge.InvokeCallback("onServerChangeErrorRU", t.getLocalizedMessage());
    }

    public void onLanguageChanged(String language){
        SDKLog.info(String.format("onLanguageChanged %s", language));
        LuaNativeBridge.InvokeCallback("onLanguageChangedRU", language);
    }
}
