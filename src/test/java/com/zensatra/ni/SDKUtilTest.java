/*
 * Drives SDKUtil and SDKCallback on the started game and reads the answers from the onNativeCall
 * messages logged under the Unity tag. Sign-in, log-out, server changes and payment each answer
 * Unity with a method name and a parameter string, which received picks out. A BI event is checked
 * at the statistics server after the poller's ticks. The last test shows that activity results
 * reach the SDK and that after the activity is destroyed no call answers Unity.
 */
package com.zensatra.ni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;

import octomob.octomobsdk.OctoMobHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import stubserver.StatisticsServer;

/**
 * The Unity bridge over the sign-in and billing SDK, after the start, read from what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {

    /** The paramString of the last onNativeCall Unity received for methodName, or null. */
    static String received(String methodName) throws Exception {
        // Scans every Unity entry in log order and overwrites param on each match, so the last
        // call for methodName wins. Each message after the prefix is a JSON object with methodName
        // and paramString.
        String param = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("Main onNativeCall ")) {
                JSONObject call = new JSONObject(item.msg.substring("Main onNativeCall ".length()));
                if (methodName.equals(call.getString("methodName"))) {
                    param = call.getString("paramString");
                }
            }
        }
        return param;
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void signInLogOutAndServerAnswersReachUnity() throws Exception {
        StartedApp.start();
        // Login answers with a non-empty signature, and SDKUtil.signature keeps the same value.
        SDKUtil.login();
        String signed = received("onLoginSuccessRU");
        assertFalse(signed.isEmpty());
        assertEquals(signed, SDKUtil.signature);

        new SDKCallback().onUserAuthFailure(new Exception("account locked"));
        assertEquals("account locked", received("onLoginFailed"));
        new SDKCallback().onUserLogOut();
        assertEquals("{}", received("onUserLogOutRU"));

        SDKUtil.changeServer("s3");
        assertEquals("s3", received("onServerChangedRU"));
        // A blank server id is answered with a server-change error instead of a change.
        SDKUtil.changeServer(" ");
        assertNotNull(received("onServerChangeErrorRU"));
    }

    @Test
    public void payFailsUntilBillingPaysThenCarriesTheTransitData() throws Exception {
        StartedApp.start();
        // Billing has not been set to pay yet, so this pay fails: the failure parameter names the
        // product, and no success is sent.
        SDKUtil.pay("gem_60", "60 gems", 123456.789, "order-1", "{\"role\":\"c7\"}");
        assertTrue(received("onPayFailed").contains("gem_60"));
        assertNull(received("onPaySuccessRU"));

        OctoMobHelper.getInstance().getPay().setPays(true);
        SDKUtil.pay("gem_60", "60 gems", 123456.789, "order-1", "{\"role\":\"c7\"}");
        String transaction = received("onPaySuccessRU");
        // The amount is narrowed to float: 123456.789 arrives as 123456.79.
        for (String part : new String[]{"productId=gem_60", "goodsName=60 gems", "amount=123456.79",
                "orderId=order-1", "extendParams={\"role\":\"c7\"}"}) {
            assertTrue(part + " in " + transaction, transaction.contains(part));
        }
    }

    @Test
    public void biEventReachesTheTrackerLog() {
        MainActivity activity = StartedApp.start();
        SDKUtil.reportBIEvent("12", activity);
        // Four one-second ticks let the poller send the queued items, one per tick, and wait until
        // the server has answered.
        StartedApp.send(4);

        Map<String, String> event = StatisticsServer.records("/sdk/tracker/log").stream()
                .filter(r -> "RUEvent12".equals(r.get("event_type"))).findFirst().orElse(null);
        assertNotNull(StatisticsServer.records("/sdk/tracker/log").toString(), event);
        // The event carries game id 27 and app id 31415, the same app id whose ad config the game
        // asks for.
        assertEquals("27", event.get("game_id"));
        assertEquals("31415", event.get("appid"));
    }

    @Test
    public void analyticsPacksMenuAndLogSwitch() throws Exception {
        StartedApp.start();
        SDKUtil.reportGameEvent("level_up", "{\"level\":12}");
        assertTrue(logged("OctoMob", "pubEvent level_up {\"level\":12}"));
        assertTrue(new JSONArray(SDKUtil.getPayablePacks()).length() > 0);
        SDKUtil.enterUserCenter();
        assertTrue(logged("OctoMob", "showActionsMenu"));

        // With logging off, login writes nothing under SDKLog; after it is turned on and then off
        // again, the entry written while it was on is still found.
        SDKUtil.setSDKLog(false);
        SDKUtil.login();
        assertTrue(ShadowLog.getLogsForTag("SDKLog").isEmpty());
        SDKUtil.setSDKLog(true);
        SDKUtil.login();
        SDKUtil.setSDKLog(false);
        assertTrue(logged("SDKLog", "login"));
    }

    @Test
    public void activityResultReachesTheSdkAndNothingAnswersAfterDestroy() {
        ActivityController<MainActivity> controller = StartedApp.launch();
        MainActivity activity = controller.get();
        Intent pick = new Intent("pick");
        activity.startActivityForResult(pick, 7);
        // The result for request code 7 is passed through the activity to the SDK, which logs the
        // code and RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertTrue(logged("OctoMob", "activityResult 7 " + Activity.RESULT_OK));

        controller.pause().stop().destroy();
        // The log is cleared after destroy, so only answers from the three calls below could show
        // up under the Unity tag.
        ShadowLog.clear();
        SDKUtil.login();
        SDKUtil.changeServer("s3");
        SDKUtil.pay("gem_60", "60 gems", 0.99, "order-2", "");
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
