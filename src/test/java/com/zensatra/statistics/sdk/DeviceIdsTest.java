/*
 * Robolectric tests that start the game through StartedApp, send a Unity event with UnityCallJava
 * and read what StatisticsServer recorded under /sdk/tracker/log. The device, check_uid and
 * track_id fields in those records are compared with the values the SDK and its preferences
 * expose. DeviceApps answers content queries the way other apps on the device would, and only
 * under the authorities a test registers it for, so each test controls whether the center app or
 * the app market is there. All the tests use sendEvent for the send-and-wait step.
 */
package com.zensatra.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;

import com.qk.unity.MainActivity;
import com.qk.unity.StartedApp;
import com.qk.util.UnityCallJava;
import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.statistics.sdk.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StatisticsServer;

/**
 * Device info and the ids that the events carry, on the started game.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    /**
     * The market row carries this JSON in its track column, and trackIdByChannel expects it back
     * unchanged as track_id.
     */
    static final String TRACK = "{\"channel\":\"hw\",\"callback\":\"cb\",\"taskid\":\"1\",\"subTaskId\":\"2\",\"RTAID\":\"3\"}";

    /** Answers as the other apps on the device would: the center app's check id, the app market's track row. */
    public static class DeviceApps extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any authority other than the center's gets the five-column market cursor, so the
            // same class can be registered under either authority.
            if (uri.getAuthority().equals("com.woo.center.provider")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"check_id"});
                cursor.addRow(new Object[]{"woo-uid-1"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "enter", "installed", "download", "track"});
            // This expects at least one selection argument. A query for another package gets an
            // empty cursor that still has the columns.
            if (getContext().getPackageName().equals(args[0])) {
                cursor.addRow(new Object[]{"5", "1", "2", "3", TRACK});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * count is the total number of tracker-log records expected so far, because await returns
     * every record on the path. The size check is exact, so an extra record also fails. The last
     * record is returned: for example, a second call with count 2 reads index 1.
     */
    private static Map<String, String> sendEvent(MainActivity activity, Map<String, String> data, int count) {
        UnityCallJava.addJZStatisticsEvent(activity, "level_up", data);
        StartedApp.send(2);
        List<Map<String, String>> sent = StatisticsServer.await("/sdk/tracker/log", count);
        assertEquals(count, sent.size());
        return sent.get(count - 1);
    }

    @Test
    public void deviceInfoAndIds() {
        MainActivity activity = StartedApp.start();
        Map<String, Object> info = JAdManagerHelper.getInstance().getBaseDeviceInfo();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals("Android", info.get("os"));
        // assertEquals(Object, Object) boxes size.x to Integer, so the map must hold Integer
        // widths, not Long or String.
        assertEquals(size.x, info.get("screen_width"));
        assertEquals(size.y, info.get("screen_height"));
        assertNotNull(info.get("network_type"));
        assertEquals("1.0", info.get("app_version"));

        Map<String, String> sent = sendEvent(activity, Collections.singletonMap("level", "3"), 1);
        String device = UnityCallJava.getDevice();
        // The device id is 32 lowercase hex characters.
        assertTrue(device.matches("[0-9a-f]{32}"));
        assertEquals(device, sent.get("device"));
        // The id is kept in the JZUserToken preferences under jzniqueid, and a second getDevice
        // call returns the same value.
        assertEquals(device, activity.getSharedPreferences("JZUserToken", Context.MODE_PRIVATE).getString("jzniqueid", null));
        assertEquals(device, UnityCallJava.getDevice());

        // Without the center app the check id is generated once and kept.
        String checkUid = sent.get("check_uid");
        assertTrue(checkUid.matches("[0-9a-f]{32}"));
        assertEquals(checkUid, Utils.getCheckUid(activity));

        JZStatisticsHelper helper = JZStatisticsHelper.getInstance();
        assertEquals("27", helper.getAssetsConfigValue("game_id"));
        assertEquals("000001", helper.getAssetsConfigValue(activity, "channel_id"));
        // An unknown config key gives an empty string, not null.
        assertEquals("", helper.getAssetsConfigValue("no_such_key"));
    }

    @Test
    public void checkUidFromTheCenterApp() {
        PackageInfo center = new PackageInfo();
        center.packageName = "com.woo.center";
        // The center package is installed and its provider is registered before start, so the
        // check_uid comes from the provider's row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(center);
        Robolectric.setupContentProvider(DeviceApps.class, "com.woo.center.provider");
        MainActivity activity = StartedApp.start();

        assertEquals("woo-uid-1", sendEvent(activity, Collections.singletonMap("level", "3"), 1).get("check_uid"));
    }

    @Test
    public void trackIdByChannel() {
        // Only the market authority is registered here, so the center app's provider is not there.
        Robolectric.setupContentProvider(DeviceApps.class, "com.huawei.appmarket.commondata");
        MainActivity activity = StartedApp.start();

        // 000054: the app market's answer for this package.
        assertEquals(TRACK, sendEvent(activity, Collections.singletonMap("channel", "000054"), 1).get("track_id"));
        // 000368: the ad side's track id.
        JAdManagerHelper.getInstance().setTrackId("ad-368");
        // count is 2 because the first event's record is still on this path.
        assertEquals("ad-368", sendEvent(activity, Collections.singletonMap("channel", "000368"), 2).get("track_id"));
    }

    @Test
    public void adPartStartedWithoutStatisticsMakesTheDeviceId() {
        // reset comes before the ad helper's onCreate and init, with no StartedApp.start, so only
        // the ad side has run when getDevice is called.
        StartedApp.reset();
        JAdManagerHelper helper = JAdManagerHelper.getInstance();
        helper.onCreate(RuntimeEnvironment.getApplication());
        // Statistics has no context yet, so the ids are made but not cached.
        helper.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(helper.getDevice().matches("[0-9a-f]{32}"));
    }
}
