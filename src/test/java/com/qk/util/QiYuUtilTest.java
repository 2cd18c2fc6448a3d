/*
 * Checks customer support as the started game sets it up, by reading the support log tag and the
 * callbacks logged under the Unity tag. Startup alone logs the init and an unread count of 0. A
 * test then sends one event so that a device id exists, and calls init again, after which the user
 * info carries that id. The other test opens the conversation with and without JSON extras, opens
 * it without them, and logs out.
 */
package com.qk.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;
import com.zensatra.statistics.sdk.JZStatisticsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * Customer support after the start, read from the support replacement's log ("AIHelp") and what
 * Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class QiYuUtilTest {

    /**
     * Substring match: true if any message logged under the tag contains the text anywhere, not
     * only as the whole message.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void initSetsTheDeviceIdAsUserAndSendsTheUnreadCount() {
        MainActivity activity = StartedApp.start();
        assertTrue(logged("AIHelp", "init "));
        assertTrue(logged("Unity", "Main OnQiYuCallback {\"onUnreadCountChange\":0}"));

        // The device id is set by the first event the game sends.
        UnityCallJava.addJZStatisticsEvent(activity, "active", new HashMap<>());
        String device = JZStatisticsHelper.getInstance().getDevice();
        assertNotNull(device);
        // Init runs a second time, now that the device id exists, so its updateUserInfo carries
        // that id as the userId.
        QiYuUtil.init(activity);
        assertTrue(logged("AIHelp", "updateUserInfo {userId=" + device + ","));
    }

    @Test
    public void openOpenOnlyAndLogout() {
        StartedApp.start();
        // The third argument is parsed as JSON, and its serverId 3 becomes the user info's
        // serverId.
        QiYuUtil.open("u1", "Aria", "{\"serverId\":3}", "vip");
        assertTrue(logged("AIHelp", "updateUserInfo {userId=u1, userName=Aria, serverId=3, tags=vip"));
        assertTrue(logged("AIHelp", "showConversation {userId=u1"));
        assertTrue(logged("AIHelp", "{intent=BOT_SUPPORT, humanSupportButton=true}"));

        // Text that is not JSON does not fail the call; serverId is left empty instead.
        QiYuUtil.open("u1", "Aria", "server 3", "vip");
        assertTrue(logged("AIHelp", "updateUserInfo {userId=u1, userName=Aria, serverId=, tags=vip"));

        QiYuUtil.openOnly("u2", "new");
        assertTrue(logged("AIHelp", "showConversation {userId=u2"));

        QiYuUtil.logout();
        assertTrue(logged("AIHelp", "resetUserInfo"));
    }
}
