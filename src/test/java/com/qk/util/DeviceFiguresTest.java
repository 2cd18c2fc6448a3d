/*
 * Checks the screen, memory, storage, clipboard, CPU, push and restart figures that UnityCallJava
 * gives on a game started by StartedApp.start. Most checks first set a value on a Robolectric
 * shadow (package features, system properties, memory info, StatFs counts, storage state) and then
 * compare the bridge's answer with it, so the expected numbers come from the test itself. Each
 * test starts from the singletons and logs that StartedApp.start resets.
 */
package com.qk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The screen and device figures that the Unity scripts ask UnityCallJava for, on the started game.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFiguresTest {

    @Test
    public void notchAndBars() {
        MainActivity activity = StartedApp.start();
        // The expected status bar height is read from the same system dimen resource, so the check
        // holds for any emulated screen density.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertTrue(UnityCallJava.getStatusBarHeight(activity) > 0);
        assertEquals(activity.getResources().getDimensionPixelSize(id), UnityCallJava.getStatusBarHeight(activity));
        assertTrue(UnityCallJava.getStatusBottomHeight(activity) > 0);
        // On the default emulated device no vendor feature or property is set, so every per-vendor
        // notch check and the combined check report 0.
        assertEquals(0, UnityCallJava.hasNotchInHuaWei(activity));
        assertEquals(0, UnityCallJava.hasNotchInVivo(activity));
        assertEquals(0, UnityCallJava.hasNotchInOppo(activity));
        assertEquals(0, UnityCallJava.hasNotchInXiaoMi());
        assertEquals(0, UnityCallJava.hasNotchScreen(activity));

        // Turning on this one package feature makes both its vendor check and the combined
        // hasNotchScreen report 1.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(1, UnityCallJava.hasNotchInOppo(activity));
        assertEquals(1, UnityCallJava.hasNotchScreen(activity));

        // The feature is switched off first, so the combined check's 1 on the next lines can only
        // come from the system property.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", false);
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals(1, UnityCallJava.hasNotchInXiaoMi());
        assertEquals(1, UnityCallJava.hasNotchScreen(activity));
    }

    @Test
    public void deviceUtilities() throws Exception {
        MainActivity activity = StartedApp.start();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 512 MiB plus one byte is 536870913 bytes; the expected 512.0 with a delta of 0 shows the
        // result is in MiB with the fraction dropped.
        mi.availMem = 512L * 1024 * 1024 + 1;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(512.0, UnityCallJava.availableMemory(activity), 0);
        assertTrue(UnityCallJava.usedMemory(activity) >= 0);

        // The counts are total 100, free 20 and available 10 blocks: total size uses the 100,
        // while available size uses the available 10 rather than the free 20.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        assertEquals(100.0 * ShadowStatFs.BLOCK_SIZE, UnityCallJava.getTotalInternalMemorySize(), 0);
        assertEquals(10.0 * ShadowStatFs.BLOCK_SIZE, UnityCallJava.getAvailableInternalMemorySize(), 0);
        // With the storage removed, the SD info is the fixed text and the total external size is
        // -1.0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("sdcard unable!", UnityCallJava.getSDCardInfo());
        assertEquals(-1.0, UnityCallJava.getTotalExternalMemorySize(), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With counts of 50, 8 and 4, getFreeSpace uses the 4 available blocks, not the 8 free
        // ones, and the SD text lists all three counts in that order.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50, 8, 4);
        assertEquals(50.0 * ShadowStatFs.BLOCK_SIZE, UnityCallJava.getTotalExternalMemorySize(), 0);
        assertEquals(4.0 * ShadowStatFs.BLOCK_SIZE, UnityCallJava.getFreeSpace(), 0);
        assertTrue(UnityCallJava.getSDCardInfo().startsWith("isExist=true\ntotalBlocks=50\nfreeBlocks=8\navailableBlocks=4"));

        assertEquals(activity.getFilesDir().getPath(), UnityCallJava.GetApplicationInnerDir(activity));
        UnityCallJava.setStringToClipboard(activity, "invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The expectations follow the test machine's own /proc/cpuinfo, so the test passes on
        // either CPU architecture.
        String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        assertEquals(cpuinfo.contains("aarch64"), UnityCallJava.isCpu64());
        assertEquals(cpuinfo.contains("Hardware"), !UnityCallJava.getCpuName().isEmpty());
        assertFalse(UnityCallJava.isHarmonyOS());
        assertEquals("none", UnityCallJava.getProp("no.such.property", "none"));
        assertTrue(UnityCallJava.getMacAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        // The flag is cleared first, so the token is null before registerPush and "000000" only
        // after it.
        UnityCallJava._registerPush = false;
        assertNull(UnityCallJava.getPushToken(activity));
        UnityCallJava.registerPush(activity);
        assertTrue(UnityCallJava.getRegisterPushFlag());
        assertEquals("000000", UnityCallJava.getPushToken(activity));

        // Restarting schedules an RTC alarm whose pending intent carries REBOOT="reboot" and then
        // kills the game's own process, which the shadow records instead of dying.
        UnityCallJava.restartApp(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals("reboot", shadowOf(alarm.operation).getSavedIntent().getStringExtra("REBOOT"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
