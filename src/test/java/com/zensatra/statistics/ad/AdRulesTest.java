/*
 * Checks the rules by which the pay event from UnityCallJava is passed to the ad plug-in's
 * recharge, the remote config that sets those rules, and the plug-in's dex loading. Before each
 * test the game is started and its request for the ad config of app 31415 is answered, so that
 * rules can then replace that config without being overwritten. pay clears the logs and the mark
 * list, sends one pay event, and returns the recharge amount logged by the plug-in together with
 * the pay_result that was recorded, as in "15/1".
 */
package com.zensatra.statistics.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;
import com.qk.util.UnityCallJava;
import com.zensatra.statistics.bean.JZBaseEntity;
import com.zensatra.statistics.sdk.MarkHelper;
import com.zensatra.statistics.sdk.util.AppUtil;
import com.zensatra.statistics.sdk.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StatisticsServer;

/**
 * JZAdSendService.pay's rules, the remote config that sets them, and the plug-in's dex loading.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private MainActivity activity;

    @Before
    public void startApp() {
        // Waits for the first config request and for its answer, so the server's config cannot
        // arrive after a test's own rules and replace them.
        activity = StartedApp.start();
        // Lets the remote config arrive before a test sets its own rules.
        StatisticsServer.await("/config/adload/31415", 1);
        StatisticsServer.awaitIdle();
    }

    private static void rules(String json) {
        // Wraps the rule JSON in a whole config with channel "local" and an empty config text, and
        // installs it in place of the one that arrived.
        JAdManagerHelper.getInstance().setRemoteConfig(
                AppUtil.conversionConf("{\"ad_channel\":\"local\",\"config\":\"\"," + json + "}"));
    }

    /** Pays through the game's join; returns the amount given to recharge ("-": none) and the logged pay_result. */
    private String pay(int amount) {
        // Both are cleared so that findFirst sees only this pay's log line and marked entity.
        ShadowLog.clear();
        MarkHelper.getInstance().clear();
        Map<String, String> order = new HashMap<>();
        for (String key : new String[]{"userid", "char_name", "server_id", "level", "vip_level", "product_id", "cp_order"}) {
            order.put(key, "1");
        }
        order.put("amount", String.valueOf(amount));
        UnityCallJava.addJZStatisticsEvent(activity, "pay", order);
        // The 16 characters skipped are the "recharge amount " prefix; "-" means the plug-in was
        // not given this pay.
        String recharge = ShadowLog.getLogsForTag("ad-plugin").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("recharge amount ")).map(m -> m.substring(16)).findFirst().orElse("-");
        JZBaseEntity logged = (JZBaseEntity) MarkHelper.getInstance().markList.stream()
                .filter(o -> o instanceof JZBaseEntity).findFirst().get();
        return recharge + "/" + logged.getPay_result();
    }

    @Test
    public void payModes() {
        // Mode 0 passes the percent of each pay: 33% of 30 is 9.9, logged as 9, so the fraction is
        // dropped.
        rules("\"rules\":{\"mode\":0,\"percent\":33}");
        assertEquals("9/1", pay(30));
        rules("\"rules\":{\"mode\":1,\"rate\":2}");
        // With mode 1 and rate 2, the first and third pays pass in full and the second is held
        // back with pay_result 0.
        assertEquals("30/1 -/0 30/1", pay(30) + " " + pay(30) + " " + pay(30));
        rules("\"rules\":{\"mode\":2,\"rate\":2,\"percent\":50}");
        // Mode 2 with rate 2 passes half of the first pay of 60 (30) and holds back the second.
        assertEquals("30/1 -/0", pay(60) + " " + pay(60));
        rules("\"rules\":{\"mode\":3,\"times\":1,\"percent\":50}");
        // Mode 3 with times 1 passes half of one pay (15) and then holds back the next.
        assertEquals("15/1 -/0", pay(30) + " " + pay(30));
        rules("\"rules\":{\"mode\":7}");
        // An unrecognised mode passes 0 but still records pay_result 1.
        assertEquals("0/1", pay(30));
    }

    @Test
    public void payLists() {
        rules("\"rules\":{\"percent\":50},\"only_deny\":[6],\"only_allow\":[6,30]");
        // only_deny wins over only_allow for 6; 60 is not in only_allow and is held back; 30
        // passes at 50%, giving 15.
        assertEquals("-/0 -/0 15/1", pay(6) + " " + pay(60) + " " + pay(30));
        rules("\"rules\":{\"percent\":50},\"only_effects\":[30]");
        // A pay not listed in only_effects (60) passes in full; a listed one (30) gets the
        // percent, giving 15.
        assertEquals("60/1 15/1", pay(60) + " " + pay(30));
    }

    @Test
    public void payStopTimeAndMaxAmountSuffix() {
        rules("\"rules\":{\"percent\":50,\"max_amount\":648,\"max_suffix\":\"8\"}");
        // Half of the maximum 648 is 324, which is logged as 328 with the suffix 8 as its last
        // digit; a pay of 30 gets no suffix.
        assertEquals("328/1 15/1", pay(648) + " " + pay(30));

        rules("\"rules\":{\"stop_time\":2}");
        long now = System.currentTimeMillis();
        // stop_time is counted from firstInstallTime: one day after install the full 30 passes,
        // while two days after it the pay is held back.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.qk.game").firstInstallTime = now - 86400000L;
        assertEquals("30/1", pay(30));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.qk.game").firstInstallTime = now - 2 * 86400000L;
        assertEquals("-/0", pay(30));
    }

    @Test
    public void remoteRulesReplaceLocalOnesUnlessTheAppIsUnknown() {
        JAdManagerHelper helper = JAdManagerHelper.getInstance();
        // The game's own config request carries ad_channel "local"; the server's answer sets
        // percent 50, max 648, suffix 8 and only_deny [6].
        assertEquals("local", StatisticsServer.records("/config/adload/31415").get(0).get("ad_channel"));
        assertEquals("local 50 648 8 [6]", helper.getRemoteConfig().getAd_channel() + " " + helper.getRemoteConfig().getRules().getPercent()
                + " " + helper.getRemoteConfig().getRules().getMax_amount() + " " + helper.getRemoteConfig().getRules().getSuffix()
                + " " + helper.getRemoteConfig().getOnly_deny());
        assertEquals("15/1", pay(30)); // the local rules give 30

        // Clearing the config and starting init again for the app id 27182, which the server does
        // not know, leaves the config null, and the pay then passes in full.
        helper.setRemoteConfig(null);
        helper.setAppId("27182");
        helper.init(activity);
        StatisticsServer.await("/config/adload/27182", 1);
        StatisticsServer.awaitIdle();
        assertNull(helper.getRemoteConfig());
        assertEquals("30/1", pay(30));
    }

    @Test
    public void emptyConfigTextIsNoJson() {
        assertFalse(Utils.isJson(""));
        assertFalse(Utils.isJson(null));
    }

    @Test
    public void dexLoadingWithoutTheAssetLeavesNoManager() {
        // Without the plug-in's asset, the load service ends without an ad manager.
        assertNull(new JZAdLoadService(activity, "local", true).getAdManager());
        // Loading the plug-in's dex itself takes ART's DexClassLoader: that path needs a device.
    }
}
