/*
 * Static entry points that the game calls to drive the OctoMob SDK and to report statistics. init
 * must run before initSDK, because register receives the stored activity and would get null
 * otherwise. login, pay and changeServer return nothing; the SDK's auth, pay and server events
 * arrive at the SDKCallback that initSDK registers. Statistics events are routed through
 * UnityCallJava instead of OctoMob.
 */
package com.zensatra.ni;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.util.SDKLog;
import com.qk.util.UnityCallJava;

import java.util.HashMap;

import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.network.request.billing.BillingTransitData;

public class SDKUtil {

    /**
     * Null until init is called; getActivity returns null before then.
     */
    private static FragmentActivity mainActivity;

    /**
     * Starts false and changes only through setSDKLog.
     */
    private static boolean logEnabled = false;
    /**
     * Empty until SDKCallback.onUserAuthSuccess stores the signed login data here.
     */
    public static String signature = "";

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Prefix for statistics event names; eventId "Login" is sent as "RUEventLogin".
     */
    public  static final String EVENT_METHOD = "RUEvent";
    public static void setSDKLog(boolean enabled) {
        logEnabled = enabled;
        SDKLog.info(String.format("setSDKLog %s", enabled));
    }

    public static void init(FragmentActivity activity) {
        mainActivity = activity;
    }

    public static void initSDK() {
        // A new SDKCallback is created on every call.
        OctoMobHelper.getInstance().register(mainActivity, new SDKCallback());
    }

    public static FragmentActivity getActivity(){
        return mainActivity;
    }

    public static void login(){
        SDKLog.info("login");
        OctoMobHelper.getInstance().getAuth().auth();
    }

    public static void logout(){
        // Only logs; no SDK call is made here.
        SDKLog.info("logout");
    }

    public static String getPayablePacks(){
        return OctoMobHelper.getInstance().getPayablePacks();
    }

    public static void enterUserCenter(){
        OctoMobHelper.getInstance().showActionsMenu();
    }

    public static void changeServer(String serverModel){
        SDKLog.info(String.format("changeServer %s", serverModel));
          OctoMobHelper.getInstance().getServer().changeServer(serverModel);
    }

    public static void reportGameEvent(String tag,  String content){
        SDKLog.info(String.format("reportGameEvent %s %s", tag, content));
        OctoMobHelper.getInstance().getAnalytic().pubEvent(tag, content);
    }

    public static void reportBIEvent(String eventId, Context ctx){
        // The log prints the context before the event id, the reverse of the parameter order.
        SDKLog.info(String.format("reportBIEvent %s, %s", ctx, eventId));
        HashMap<String,String> param = new HashMap<>();
        param.put("game_id", UnityCallJava.getGameId());
        param.put("appid", UnityCallJava.getAppId());
        UnityCallJava.addJZStatisticsEvent(ctx,EVENT_METHOD + eventId,param);
    }

    public static void pay(String productId, String goodsName, double goodsMoney, String orderId, String extendInfo){
        SDKLog.info(String.format("pay %s, %s, %s, %s, %s",productId, goodsName, goodsMoney, orderId, extendInfo));
        HashMap<String,Object> billingTransit = new HashMap<>();
        billingTransit.put("productId", productId);
        billingTransit.put("goodsName", goodsName);
        // The amount is narrowed to float, so a price such as 99.99 is sent as the nearest float
        // value.
        billingTransit.put("amount", (float)goodsMoney);
        billingTransit.put("orderId", orderId);
        billingTransit.put("extendParams", extendInfo);

        BillingTransitData data = new BillingTransitData(billingTransit);

        // productId is passed both as an argument and inside the transit map.
        OctoMobHelper.getInstance().getPay().pay(productId, data);
    }


}
