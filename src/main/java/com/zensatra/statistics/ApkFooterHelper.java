/*
 * Support for the APK footer fallback: a fixed magic byte sequence that marks the end of the file,
 * a reader for the two-byte little-endian length before it, and an exact byte comparison against
 * the magic.
 */
package com.zensatra.statistics;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ApkFooterHelper {
    public static final byte[] footerMagic = {108, 116, 108, 111, 118, 101, 122, 104};

    public static short readLittleEndianShort(DataInput in) throws IOException {
        byte[] bytes = new byte[2];
        in.readFully(bytes);
        // Bytes 0x10 0x00 read as 16.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static boolean matchesFooterMagic(byte[] buffer) {
        // Any buffer of a different length fails immediately, before bytes are compared.
        if (buffer.length != footerMagic.length) {
            return false;
        }
        for (int i = 0; i < footerMagic.length; i++) {
            if (buffer[i] != footerMagic[i]) {
                return false;
            }
        }
        return true;
    }
}
