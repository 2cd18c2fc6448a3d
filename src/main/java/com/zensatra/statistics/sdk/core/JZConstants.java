/*
 * Names the map keys under which device and app facts are stored, and DeviceInfo.setupDeviceInfo
 * fills its info map using every one of these keys.
 */
package com.zensatra.statistics.sdk.core;

public class JZConstants {
    /**
     * The value is a long millisecond timestamp from PackageInfo.firstInstallTime, or 0 when that
     * lookup throws.
     */
    public static final String KEY_INSTALL_TIME = "install_time";// 首次安装时间

    public static final String KEY_OS = "os";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_BUILD_ID = "build_id";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_DEVICE_MODEL = "device_model";
    public static final String KEY_BUILD_BRAND = "build_brand";

    /**
     * Width and height are stored in the screen's natural, unrotated orientation, as computed by
     * DeviceInfo.getDeviceSize.
     */
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";

    public static final String KEY_SYSTEM_LANGUAGE = "system_language";
    public static final String KEY_CARRIER = "carrier";// 运营商

    public static final String KEY_APP_VERSION = "app_version";// app 版本
    public static final String KEY_NETWORK_TYPE = "network_type";// 网络类型
    public static final String KEY_SIMULATOR = "simulator";// 模拟器
    public static final String KEY_UA = "ua";// ua 信息
}
