/*
 * Walks through one game start end to end. It binds a DeviceOaidService with a fixed OAID and
 * starts the activity. It then feeds the Unity scripts' calls for activation, login and role
 * creation, signs in and opens support. Finally it prints the Unity log lines and each request the
 * server replacement recorded per path.
 */
package com.qk.unity;

import com.qk.util.QiYuUtil;
import com.qk.util.UnityCallJava;
import com.zensatra.ni.SDKUtil;
import com.zensatra.stub.oaid.DeviceOaidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StatisticsServer;

/**
 * The README's start: launches the game's activity under Robolectric with the server replacement
 * running and the device's OAID service bound, plays the Unity scripts' part, and prints what Unity and the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        // Bound before the activity starts, so the service is already there for any OAID lookup
        // the start makes.
        StartedApp.bindOaidService(new DeviceOaidService("5f1e2d3c-4b5a-6978-8a9b-0c1d2e3f4a5b"));
        MainActivity activity = StartedApp.start();
        System.out.println("started " + activity.getComponentName().getClassName()
                + ": game " + UnityCallJava.getGameId() + ", app " + UnityCallJava.getAppId());

        // What the Unity scripts call.
        Map<String, String> role = new HashMap<>();
        // One role map serves both login and create_role.
        role.put("userid", "u1001");
        role.put("char_id", "c7");
        role.put("char_name", "Aria");
        role.put("server_id", "3");
        role.put("level", "12");
        role.put("vip_level", "1");
        role.put("fight", "3400");
        role.put("gold", "250");
        role.put("diamond_amount", "40");
        // Activation carries no fields, hence the empty map.
        UnityCallJava.addJZStatisticsEvent(activity, "active", new HashMap<>());
        UnityCallJava.addJZStatisticsEvent(activity, "login", role);
        UnityCallJava.addJZStatisticsEvent(activity, "create_role", role);
        SDKUtil.login();
        QiYuUtil.open("u1001", "Aria", "{\"serverId\":3}", "vip");
        StartedApp.send(8);

        System.out.println("device " + UnityCallJava.getDevice());
        System.out.println("Unity received:");
        // Lines logged under tag "Unity" stand for the messages sent to the Unity side.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
        System.out.println("the server replacement recorded:");
        // The last path ends with the app id, so it is built after the start has set it.
        for (String path : new String[]{"/ad/api/active", "/ad/api/login", "/sdk/tracker/log",
                "/sdk/ad-plugin/log", "/config/adload/" + UnityCallJava.getAppId()}) {
            for (Map<String, String> params : StatisticsServer.records(path)) {
                System.out.println("  " + path + " " + params);
            }
        }
    }
}
