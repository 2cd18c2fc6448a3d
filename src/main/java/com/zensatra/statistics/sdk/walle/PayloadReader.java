package com.zensatra.statistics.sdk.walle;

import com.zensatra.statistics.ZipSigningBlockReader;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Reads values stored in the APK Signing Block of an APK.
 */
public class PayloadReader {

    /**
     * Returns the UTF-8 value stored under id, or null when there is no block, no such id, or the
     * file can't be read.
     */
    public static String getString(File apkFile, int id) {
        try (RandomAccessFile file = new RandomAccessFile(apkFile, "r")) {
            FileChannel channel = file.getChannel();
            ByteBuffer pairs = ZipSigningBlockReader.findApkSigningBlock(channel).first;
            ByteBuffer value = ZipSigningBlockReader.findIdValues(pairs).get(id);
            if (value == null) {
                return null;
            }
            byte[] bytes = new byte[value.remaining()];
            value.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
