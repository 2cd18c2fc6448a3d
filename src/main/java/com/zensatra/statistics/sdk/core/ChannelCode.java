/*
 * Holds fixed channel code strings, kept as text so their leading zeros survive.
 */
package com.zensatra.statistics.sdk.core;

public class ChannelCode {
    /**
     * 华为渠道代码
     */
    public static final String HUAWEI = "000054";

    /**
     * vivo渠道代码
     */
    public static final String VIVO = "000368";
}
