package com.zensatra.statistics;

import android.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the ZIP end of central directory record and the APK Signing Block that ends right before
 * the central directory.
 *
 * <p>Block layout (all little-endian): uint64 size (of what follows), ID-value pairs (each a
 * uint64 length, a uint32 ID and length - 4 value bytes), uint64 size again, then the 16-byte
 * magic "APK Sig Block 42".
 */
public class ZipSigningBlockReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;
    // uint64 size + 16-byte magic after the pairs
    private static final int FOOTER_SIZE = 24;

    /**
     * Returns the end of central directory record, comment included, as a little-endian buffer,
     * or null when the file has none.
     */
    private static ByteBuffer findEocd(FileChannel channel) throws IOException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            return null;
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        // Scan back from the last possible start; the record's comment length must reach the end.
        for (int start = tailSize - EOCD_MIN_SIZE; start >= 0; start--) {
            if (tail.getInt(start) == EOCD_SIGNATURE
                    && (tail.getShort(start + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - start) {
                tail.position(start);
                return tail.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return null;
    }

    /**
     * Returns the ZIP comment of the end of central directory record (possibly empty), or null
     * when the file has no such record.
     */
    public static byte[] findZipComment(FileChannel channel) throws IOException {
        ByteBuffer eocd = findEocd(channel);
        if (eocd == null) {
            return null;
        }
        byte[] comment = new byte[eocd.remaining() - EOCD_MIN_SIZE];
        eocd.position(EOCD_MIN_SIZE);
        eocd.get(comment);
        return comment;
    }

    /**
     * Finds the APK Signing Block. The pair's first is its ID-value section as a little-endian
     * buffer, its second the block's offset in the file.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel)
            throws IOException, SigningBlockException {
        ByteBuffer eocd = findEocd(channel);
        if (eocd == null) {
            throw new SigningBlockException("No ZIP end of central directory record");
        }
        long cdOffset = eocd.getInt(16) & 0xffffffffL;
        if (cdOffset < FOOTER_SIZE + 8) {
            throw new SigningBlockException("No room for an APK Signing Block");
        }
        ByteBuffer footer = read(channel, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new SigningBlockException("No APK Signing Block before the central directory");
        }
        long size = footer.getLong(0);
        long blockOffset = cdOffset - size - 8;
        if (size < FOOTER_SIZE || blockOffset < 0 || size > Integer.MAX_VALUE - 8) {
            throw new SigningBlockException("Bad APK Signing Block size: " + size);
        }
        ByteBuffer block = read(channel, blockOffset, (int) (size + 8));
        if (block.getLong(0) != size) {
            throw new SigningBlockException("APK Signing Block size fields differ");
        }
        block.position(8);
        block.limit(block.capacity() - FOOTER_SIZE);
        return Pair.create(block.slice().order(ByteOrder.LITTLE_ENDIAN), blockOffset);
    }

    /**
     * Splits an ID-value section into its values by ID. Each value is a slice of the section's
     * backing array.
     */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer pairs) throws SigningBlockException {
        ByteBuffer in = pairs.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        while (in.remaining() >= 8) {
            long length = in.getLong();
            if (length < 4 || length > in.remaining()) {
                throw new SigningBlockException("Bad ID-value pair length: " + length);
            }
            int id = in.getInt();
            ByteBuffer value = in.slice();
            value.limit((int) length - 4);
            idValues.put(id, value);
            in.position(in.position() + (int) length - 4);
        }
        return idValues;
    }

    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}
