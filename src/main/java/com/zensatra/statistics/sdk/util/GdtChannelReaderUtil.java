/*
 * Reads the channel string embedded in an APK by trying the V2 lookup first and falling back to V1
 * only when V2 returns null; a null result means neither lookup found one.
 */
package com.zensatra.statistics.sdk.util;

import com.zensatra.statistics.channel.reader.ChannelReader;

import java.io.File;

/**
 * 获取渠道信息工具类
 */
public class GdtChannelReaderUtil {

    /**
     * 根据路径获取 Apk 的 取出渠道信息
     */
    public static String getChannel(String apkPath) {
        return getChannel(new File(apkPath));
    }

    /**
     * 根据文件获取 Apk 的 取出渠道信息
     */
    public static String getChannel(File apkFile) {
        String channel = ChannelReader.getChannelByV2(apkFile);
        if (channel == null) {
            channel = ChannelReader.getChannelByV1(apkFile);
        }
        return channel;
    }

}
