/*
 * Reads channel data from the app's own installed APK. loadChannelInfos looks up three ID-value
 * entries in the APK signing block through ZipSigningBlockReader and decodes them as UTF-8 into
 * channelInfos. If the first two come out empty, it instead reads a length-prefixed string stored
 * just before ApkFooterHelper's magic bytes at the end of the file. It then trims the third slot.
 * getChannelId loads once, guarded by the volatile flag with no lock, then parses the first
 * non-empty of slots 0 and 1 as JSON and returns its "hume_channel_id" value.
 */
package com.zensatra.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkChannelReader {

    /**
     * Three slots, in the same order as blockIds. A slot can stay null when the signing block cannot
     * be read.
     */
    public static String[] channelInfos = new String[3];
    /**
     * Set only by getChannelId after a load; calling loadChannelInfos directly leaves it
     * unchanged.
     */
    public static volatile boolean initialized;

    public static void loadChannelInfos(Context context) {
        String[] loadedInfos;
        byte[][] foundBytes = null;
        // IDs of the channel entries inside the APK signing block
        int[] blockIds = {-1721342362, 1903654775, 1903654776};
        // One slot per entry in blockIds, filled by index.
        byte[][] entryBytes = new byte[3][];
        String filePath = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                filePath = appInfo.sourceDir;
            }
        } catch (Throwable th) {
        }
        if (TextUtils.isEmpty(filePath)) {
            channelInfos = new String[]{"", "", ""};
        }
        File sourceFile = new File(filePath);
        Map<Integer, ByteBuffer> idValues = null;
        RandomAccessFile apkFile = null;
        FileChannel channel = null;
        try {
            // The inner finally closes the channel and the file on success and on failure; the
            // outer catches then turn read or parse errors into a null map.
            try {
                apkFile = new RandomAccessFile(sourceFile, "r");
                channel = apkFile.getChannel();
                // The map goes from block ID to that entry's value buffer.
                idValues = ZipSigningBlockReader.findIdValues(ZipSigningBlockReader.findApkSigningBlock(channel).first);
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                    }
                }
                if (apkFile != null) {
                    try {
                        apkFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
            idValues = null;
        } catch (SigningBlockException e) {
            idValues = null;
        }
        if (idValues != null) {
            for (int i = 0; i < 3; i++) {
                ByteBuffer byteBuffer = idValues.get(blockIds[i]);
                if (byteBuffer != null) {
                    // Copies only the bytes between position and limit, shifted by arrayOffset
                    // because the buffer can be a view into a larger array; arrayOffset 100,
                    // position 8 and limit 40 copy array[108..140).
                    entryBytes[i] = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.arrayOffset() + byteBuffer.limit());
                }
            }
            foundBytes = entryBytes;
        }
        if (foundBytes != null) {
            loadedInfos = new String[3];
            for (int i = 0; i < 3; i++) {
                try {
                    if (foundBytes[i] != null) {
                        loadedInfos[i] = new String(foundBytes[i], "UTF-8");
                    } else {
                        loadedInfos[i] = "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Stopping here leaves the remaining slots null.
                    break;
                }
            }
        } else {
            loadedInfos = null;
        }
        // When the signing block could not be read, the previous contents stay: the initial nulls,
        // or the empty strings set above.
        if (loadedInfos == null) {
            loadedInfos = channelInfos;
        }
        channelInfos = loadedInfos;
        // Fall back to a string stored just before the magic footer at the end of the file
        if (channelInfos.length >= 2 && TextUtils.isEmpty(channelInfos[0]) && TextUtils.isEmpty(channelInfos[1])) {
            String encryptedStr = null;
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(sourceFile, "r");
                long fileLength = raf.length();
                // The expected file tail is [content][2-byte little-endian length][magic]. With a
                // 1000-byte file and an 8-byte magic, the magic is read at 992, the length at 990,
                // and a content length L starts at 990 - L.
                byte[] b = new byte[ApkFooterHelper.footerMagic.length];
                long realCommentLen = fileLength - ApkFooterHelper.footerMagic.length;
                raf.seek(realCommentLen);
                raf.readFully(b);
                if (ApkFooterHelper.matchesFooterMagic(b)) {
                    long realCommentContentOffset = realCommentLen - 2;
                    raf.seek(realCommentContentOffset);
                    short realCommentContentLen = ApkFooterHelper.readLittleEndianShort(raf);
                    // A zero length, or a negative one from a value above 32767 read as a signed
                    // short, gives an empty string.
                    if (realCommentContentLen > 0) {
                        raf.seek(realCommentContentOffset - realCommentContentLen);
                        byte[] realCommentBs = new byte[realCommentContentLen];
                        raf.readFully(realCommentBs);
                        encryptedStr = new String(realCommentBs, "UTF-8");
                    } else {
                        encryptedStr = "";
                    }
                } else {
                    encryptedStr = "";
                }
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                // Closes the file before rethrowing anything not caught above.
                throw th;
            }
            // Only slot 0 takes the fallback value; slot 1 stays empty.
            channelInfos[0] = encryptedStr == null ? "" : encryptedStr;
        }
        if (channelInfos.length >= 3 && !TextUtils.isEmpty(channelInfos[2])) {
            int length = channelInfos[2].length();
            if (length > 4) {
                // Drops two characters from each end, so "ab123cd" becomes "123"; strings of four
                // characters or fewer become empty.
                channelInfos[2] = channelInfos[2].substring(2, length - 2);
            } else {
                channelInfos[2] = "";
            }
        }
    }

    public static String getChannelId(Context context) {
        if (!initialized) {
            loadChannelInfos(context);
            initialized = true;
        }
        String json;
        // Slot 0 takes precedence; slot 1 is used only when slot 0 is empty.
        if (!TextUtils.isEmpty(channelInfos[0])) {
            json = channelInfos[0];
        } else if (!TextUtils.isEmpty(channelInfos[1])) {
            json = channelInfos[1];
        } else {
            json = "";
        }
        HashMap<String, String> map = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator iterKeys = object.keys();
                HashMap<String, String> parsed = new HashMap<>();
                while (iterKeys.hasNext()) {
                    String key = iterKeys.next().toString();
                    parsed.put(key, object.getString(key));
                }
                map = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing key returns null, while no JSON, a parse failure or an empty object return "".
        if (map != null && map.size() > 0) {
            return map.get("hume_channel_id");
        }
        return "";
    }
}
