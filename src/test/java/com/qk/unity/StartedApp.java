package com.qk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zensatra.statistics.ApkChannelReader;
import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.statistics.ad.JZAdSendService;
import com.zensatra.statistics.sdk.JZStatisticsHelper;
import com.zensatra.statistics.sdk.MarkHelper;
import com.zensatra.statistics.sdk.model.DeviceInfo;
import com.zensatra.statistics.sdk.util.SpUtil;
import com.zensatra.stub.oaid.DeviceOaidService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubserver.StatisticsServer;

/**
 * Test helper: starts the program as the device does (the launcher activity), on fresh
 * singletons, with the statistics server replacement running.
 */
public final class StartedApp {
    private StartedApp() {
    }

    /** Clears what a former test left in the process-wide singletons. */
    public static void reset() {
        JAdManagerHelper.adManagerHelper = null;
        JZStatisticsHelper.instance = null;
        JZAdSendService.sendService = null;
        MarkHelper.markHelper = null;
        SpUtil.sp = null;
        DeviceInfo.sInstance = null;
        ApkChannelReader.initialized = false;
        ApkChannelReader.channelInfos = new String[3];
        ShadowLog.clear();
        StatisticsServer.start();
        StatisticsServer.clear();
    }

    /** Binds the device's OAID service stand-in for the service's intent, as the device would. */
    public static void bindOaidService(DeviceOaidService service) {
        Intent intent = new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.hihonor.id", "com.hihonor.id.HnOaIdService"), service);
    }

    public static ActivityController<MainActivity> launch() {
        reset();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity start() {
        return launch().get();
    }

    /**
     * Lets the 1 s poller send what is queued, one item a tick, and waits for the requests to be
     * answered.
     */
    public static void send(int ticks) {
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StatisticsServer.awaitIdle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
