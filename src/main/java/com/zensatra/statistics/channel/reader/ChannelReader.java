package com.zensatra.statistics.channel.reader;

import com.zensatra.statistics.ZipSigningBlockReader;
import com.zensatra.statistics.sdk.walle.PayloadReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel written into an APK, from its signing block (V2) or its ZIP comment (V1).
 */
public class ChannelReader {
    private static final int CHANNEL_ID = 0x71777778;

    /**
     * Returns the UTF-8 text stored in the signing block under 0x71777778, or null.
     */
    public static String getChannelByV2(File apkFile) {
        return PayloadReader.getString(apkFile, CHANNEL_ID);
    }

    /**
     * Returns the ZIP comment as UTF-8, or null when it is empty or can't be read.
     */
    public static String getChannelByV1(File apkFile) {
        try (RandomAccessFile file = new RandomAccessFile(apkFile, "r")) {
            byte[] comment = ZipSigningBlockReader.findZipComment(file.getChannel());
            if (comment == null || comment.length == 0) {
                return null;
            }
            return new String(comment, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
