/*
 * Guesses whether the app runs on an emulator from two system properties read through reflection.
 * It returns true when the qemu kernel flag equals "1" or the CPU ABI contains "x86", as in
 * "x86_64". Any reflection failure yields null, which both checks treat as not an emulator.
 */
package com.zensatra.statistics.sdk.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class EmulatorDetector {

    public static String getProp(String property) {
        String propString = null;
        try {
            Class spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            propString = (String) method.invoke(spClz, property);
        } catch (Exception e) {
            return null;
        }
        return propString;
    }

    public static boolean mayOnEmulatorViaQEMU() {
        String qemu = getProp("ro.kernel.qemu");
        return "1".equals(qemu);
    }

    public static boolean isEmulatorFromAbi() {
        String abi = getProp("ro.product.cpu.abi");
        if (abi == null) {
            return false;
        }
        return !TextUtils.isEmpty(abi) && abi.contains("x86");
    }

    public static boolean isEmulator() {
        return mayOnEmulatorViaQEMU() || isEmulatorFromAbi();
    }
}
