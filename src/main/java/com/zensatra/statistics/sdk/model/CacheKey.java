/*
 * String keys under which device identifiers and a login check id are stored, all sharing one
 * prefix.
 */
package com.zensatra.statistics.sdk.model;

public class CacheKey {
    public static final String DEVICE = "jzniqueid";
    public static final String IMEI = "jzimei";
    public static final String ANDROID_ID = "jzandroidid";
    public static final String OAID = "jzoaid";
    // 登陆校验唯一 id
    public static final String CHECK_UID = "jzcheckuid";
}
