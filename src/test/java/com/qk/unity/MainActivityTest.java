/*
 * Starts the game's activity and checks that the start reached the config lookup, the Unity
 * bridge, the ad helper and the sign-in callback.
 */
package com.qk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qk.util.UnityCallJava;
import com.zensatra.statistics.ad.JAdManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsThePartsGoing() {
        MainActivity activity = StartedApp.start();

        assertEquals("27", activity.getConfigValue("game_id"));
        // A key absent from the config reads as an empty string, not null.
        assertEquals("", activity.getConfigValue("no_such_key"));
        assertEquals("27", UnityCallJava.getGameId());
        assertEquals("31415", JAdManagerHelper.getInstance().getAppId());
        // Only the device id's length is pinned: 32 characters.
        assertEquals(32, JAdManagerHelper.getInstance().getDevice().length());
        // The sign-in SDK answers its registered callback at once: Unity hears that billing is ready.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains("onPayReadyRU")));
    }
}
