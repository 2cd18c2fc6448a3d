package com.qk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

/**
 * Screen figures for Unity: status and navigation bar heights, and whether the screen has a notch.
 * Each has* call returns 1 or 0, and 0 when its lookup fails.
 */
public class NotchScreenCheck {
    private static final String TAG = "NotchScreenCheck";

    /** The system's status bar height in pixels, 0 when absent. */
    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    /** The system's navigation bar height in pixels, 0 when absent. */
    public static int getStatusBottomHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    private static int dimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 1 when any of the vendor or platform checks finds a notch. */
    public static int hasNotchScreen(Context context) {
        if (hasNotchInHuaWei(context) == 1 || hasNotchInOppo(context) == 1 || hasNotchInVivo(context) == 1
                || hasNotchInXiaoMi() == 1 || hasNotchAfterAndroidPVersion() == 1) {
            return 1;
        }
        return 0;
    }

    /** Huawei: HwNotchSizeUtil.hasNotchInScreen(). */
    public static int hasNotchInHuaWei(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) c.getMethod("hasNotchInScreen").invoke(c) ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "hasNotchInHuaWei: " + e);
            return 0;
        }
    }

    /** Oppo: the system feature com.oppo.feature.screen.heteromorphism. */
    public static int hasNotchInOppo(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism") ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "hasNotchInOppo: " + e);
            return 0;
        }
    }

    /** Vivo: FtFeature.isFeatureSupport(0x20). */
    public static int hasNotchInVivo(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(c, 0x20) ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "hasNotchInVivo: " + e);
            return 0;
        }
    }

    /** XiaoMi: the system property ro.miui.notch is 1. */
    public static int hasNotchInXiaoMi() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (Integer) c.getMethod("getInt", String.class, int.class).invoke(c, "ro.miui.notch", 0) == 1 ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "hasNotchInXiaoMi: " + e);
            return 0;
        }
    }

    /** API 28 or later: the window of the activity Unity holds has a DisplayCutout. */
    public static int hasNotchAfterAndroidPVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        try {
            Activity activity = UnityPlayer.currentActivity;
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "hasNotchAfterAndroidPVersion: " + e);
            return 0;
        }
    }
}
