package com.zensatra.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;
import com.qk.util.UnityCallJava;
import com.zensatra.statistics.ad.JAdManagerHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import stubserver.StatisticsServer;

/**
 * Game events from the Unity side, after the start, to the statistics server replacement and the
 * ad plug-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReportingTest {

    /**
     * Each call returns a new map, so callers can change it: order adds keys and the login test
     * removes server_id.
     */
    static Map<String, String> role() {
        Map<String, String> role = new HashMap<>();
        for (String pair : "userid=u1,char_id=c7,char_name=Aria,server_id=3,level=12,vip_level=1,fight=340,gold=25,diamond_amount=4".split(",")) {
            role.put(pair.split("=")[0], pair.split("=")[1]);
        }
        return role;
    }

    /**
     * The amount is a string so that a non-numeric value such as 6x can be passed.
     */
    static Map<String, String> order(String amount) {
        Map<String, String> order = role();
        order.put("amount", amount);
        order.put("product_id", "gem60");
        order.put("cp_order", "o1");
        return order;
    }

    @Test
    public void gameEventsReachServerAndPlugin() {
        MainActivity activity = StartedApp.start();
        UnityCallJava.addJZStatisticsEvent(activity, "active", new HashMap<>());
        UnityCallJava.addJZStatisticsEvent(activity, "login", role());
        UnityCallJava.addJZStatisticsEvent(activity, "register", role());
        UnityCallJava.addJZStatisticsEvent(activity, "pay", order("30"));
        UnityCallJava.addJZStatisticsEvent(activity, "create_role", role());
        UnityCallJava.addJZStatisticsEvent(activity, "level_up", role());
        // The plug-in's init log, two items for each of the five ad events, one for level_up.
        StartedApp.send(12);

        String device = JAdManagerHelper.getInstance().getDevice();
        for (String type : Arrays.asList("active", "login", "pay", "register", "create_role", "level_up")) {
            // active, login and pay go to /ad/api/<type>; register, create_role and level_up go to
            // the tracker log. The tracker log holds several events, so the record is picked by
            // event_type.
            String path = type.matches("active|login|pay") ? "/ad/api/" + type : "/sdk/tracker/log";
            Map<String, String> sent = StatisticsServer.await(path, 1).stream()
                    .filter(r -> type.equals(r.get("event_type"))).findFirst().orElseThrow(() -> new AssertionError(type));
            // The three fields are joined into one string so that one assertion, with the type as
            // its message, covers game_id, appid and device.
            assertEquals(type, "27 31415 " + device, sent.get("game_id") + " " + sent.get("appid") + " " + sent.get("device"));
        }
        List<String> calls = ShadowLog.getLogsForTag("ad-plugin").stream().map(l -> l.msg).collect(Collectors.toList());
        // level_up goes to statistics only (JAdManagerHelper.event); the plug-in hears the other five.
        for (String call : Arrays.asList("active ", "login ", "register ", "recharge amount ", "createGameRole ")) {
            assertTrue(call, calls.stream().anyMatch(m -> m.startsWith(call)));
        }
        Map<String, String> adChannels = new TreeMap<>();
        // The six posts are the init log plus the five ad events. The TreeMap sorts them by event
        // name, so toString has a fixed order.
        for (Map<String, String> log : StatisticsServer.await("/sdk/ad-plugin/log", 6)) {
            adChannels.put(log.get("event"), log.get("ad_channel"));
        }
        assertEquals("{active=local, create_role=local, init=local, login=local, pay=local, register=local}", adChannels.toString());
    }

    @Test
    public void incompleteLoginAndBadPayReachNothing() {
        MainActivity activity = StartedApp.start();
        Map<String, String> login = role();
        // A login without server_id and a pay with the amount 6x must reach neither /ad/api nor
        // the plug-in, so only the init post remains on /sdk/ad-plugin/log.
        login.remove("server_id");
        UnityCallJava.addJZStatisticsEvent(activity, "login", login);
        UnityCallJava.addJZStatisticsEvent(activity, "pay", order("6x"));
        StartedApp.send(2);

        assertTrue(StatisticsServer.records("/ad/api/login").isEmpty());
        assertTrue(StatisticsServer.records("/ad/api/pay").isEmpty());
        assertEquals(1, StatisticsServer.records("/sdk/ad-plugin/log").size()); // the init log only
        assertTrue(ShadowLog.getLogsForTag("ad-plugin").stream().noneMatch(l -> l.msg.matches("(login|recharge) .*")));
    }

    @Test
    public void failedConversionIsQueuedAgainUpToFiveAttempts() throws Exception {
        MainActivity activity = StartedApp.start();
        StartedApp.send(1);
        StatisticsServer.stop();
        try {
            UnityCallJava.addJZStatisticsEvent(activity, "active", new HashMap<>());
            // Attempts 1 to 4 fail; the plug-in log in between is dropped.
            StartedApp.send(5);
            // After four failed attempts the head of the queue carries times=4.
            assertEquals(4, ((JSONObject) MarkHelper.getInstance().QueuePeek()).getInt("times"));
        } finally {
            StatisticsServer.start();
        }
        StartedApp.send(1);
        // After the restart, one send delivers the queued item, and its times field arrives as the
        // string 4.
        assertEquals("4", StatisticsServer.await("/ad/api/active", 1).get(0).get("times"));

        StatisticsServer.stop();
        try {
            UnityCallJava.addJZStatisticsEvent(activity, "pay", order("30"));
            // By the same count as above, the six sends are the plug-in log plus five attempts.
            // After the fifth failure the item leaves the queue, so nothing reaches /ad/api/pay
            // after the restart.
            StartedApp.send(6);
        } finally {
            StatisticsServer.start();
        }
        assertTrue(MarkHelper.getInstance().QueueEmpty());
        StartedApp.send(1);
        assertTrue(StatisticsServer.records("/ad/api/pay").isEmpty());
    }

    @Test
    public void logEventBaseAndMarkReachTrackerLog() {
        MainActivity activity = StartedApp.start();
        // The JSON fields of logEventBase end up as query parameters, so step arrives as its own
        // field.
        UnityCallJava.logEventBase(activity, "guide", "{\"step\":\"2\"}");
        Map<String, String> mark = new HashMap<>();
        mark.put("event_type", "shop_open");
        mark.put("tab", "gems");
        MarkHelper.getInstance().mark(mark);
        StartedApp.send(3);

        Map<String, String> got = new TreeMap<>();
        for (Map<String, String> log : StatisticsServer.await("/sdk/tracker/log", 2)) {
            // A missing field concatenates as null, so each event shows only its own field.
            got.put(log.get("event_type"), log.get("step") + "/" + log.get("tab"));
        }
        assertEquals("{guide=2/null, shop_open=null/gems}", got.toString());
    }
}
