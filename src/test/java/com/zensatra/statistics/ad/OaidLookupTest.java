/*
 * Checks the OAID lookup that the game's start runs, with the device's OAID service bound,
 * missing, or answering all zeros. start resets the process, binds the service when one is given,
 * creates the activity and runs the main looper, so the service's answer arrives before any
 * assertion. With the service, the id is stored in JAdManagerHelper, JZStatisticsHelper and
 * SpUtil, the connection is released, and later events carry it. Without the service, the id
 * logged under the msa-plugin tag is used.
 */
package com.zensatra.statistics.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;
import com.qk.util.UnityCallJava;
import com.zensatra.statistics.sdk.JZStatisticsHelper;
import com.zensatra.statistics.sdk.util.SpUtil;
import com.zensatra.stub.oaid.DeviceOaidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StatisticsServer;

/**
 * The OAID lookup that JAdManagerHelper.init starts through DeviceID, with and without the
 * device's OAID service.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidLookupTest {
    private static final String OAID = "5f1e2d3c-4b5a-6978-8a9b-0c1d2e3f4a5b";

    /** Starts the program with the device's OAID service bound as service, or absent when null. */
    private static MainActivity start(DeviceOaidService service) {
        // The binding is set after reset and before the activity is built, so the lookup that
        // startup begins can find the service.
        StartedApp.reset();
        if (service != null) {
            StartedApp.bindOaidService(service);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued main-thread work, which delivers the bind and the service's answer.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void serviceOaidIsStoredAndSent() {
        DeviceOaidService service = new DeviceOaidService(OAID);
        MainActivity activity = start(service);

        assertEquals(OAID, JAdManagerHelper.getInstance().getOaId());
        assertEquals(OAID, JZStatisticsHelper.getInstance().getOaId());
        assertEquals(OAID, SpUtil.getString("jzoaid"));
        // Unregistered and unbound after the answer.
        assertNull(service.getCallback());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        Map<String, String> data = new HashMap<>();
        data.put("level", "3");
        UnityCallJava.addJZStatisticsEvent(activity, "oaid_check", data);
        StartedApp.send(5);
        Map<String, String> sent = null;
        // Keeps the last oaid_check record, so a repeated send would not hide the newest one.
        for (Map<String, String> r : StatisticsServer.records("/sdk/tracker/log")) {
            if ("oaid_check".equals(r.get("event_type"))) {
                sent = r;
            }
        }
        assertEquals(OAID, sent.get("oaid"));
    }

    @Test
    public void withoutServiceTheMsaPluginIdIsUsed() {
        start(null);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("msa-plugin");
        // Exactly one id is logged under that tag; the id is the text after the "msaOaid " prefix.
        assertEquals(1, logs.size());
        String msaOaid = logs.get(0).msg.substring("msaOaid ".length());
        assertEquals(msaOaid, JAdManagerHelper.getInstance().getOaId());
        assertEquals(msaOaid, JZStatisticsHelper.getInstance().getOaId());
    }

    @Test
    public void allZeroServiceOaidIsRejected() {
        start(new DeviceOaidService("00000000-0000-0000-0000-000000000000"));

        // An all-zero id from the service is not kept: both helpers report an empty id, not null.
        assertEquals("", JAdManagerHelper.getInstance().getOaId());
        assertEquals("", JZStatisticsHelper.getInstance().getOaId());
    }
}
