/*
 * Builds small APK files in a temporary folder and points the application's sourceDir at each one,
 * then checks what the channel and app-id readers find in it. apk writes a ZIP of empty entries,
 * an optional APK Signing Block of id-value pairs before the central directory, and a comment,
 * which may end in the footer that footer builds. install switches the file and clears the
 * reader's cached slots, and forgetChannel clears them again after each test, because the reader
 * keeps what it loaded. Together the tests show which of the block pairs, the comment, the footer
 * and the META-INF entry names wins when several are present.
 */
package com.zensatra.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.zensatra.statistics.sdk.util.GdtChannelReaderUtil;
import com.zensatra.statistics.sdk.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Channel and app id read from the installed APK: its signing block, ZIP comment, footer and
 * META-INF entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkChannelTest {
    /**
     * Ids of the id-value pairs written into the signing block; which id a reader looks up decides
     * which value it sees.
     */
    private static final int HUME = 0x99666666;
    private static final int PAYLOAD = 0x71777777;
    private static final int GDT = 0x71777778;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelIdFromBlockElseFooterElseEmpty() throws Exception {
        // The wanted pair comes second, so its value must be a slice of the block, not its start.
        install(apk(new String[]{"a"}, "", GDT, "xx1xx", HUME, "{\"hume_channel_id\":\"701\"}"));
        assertEquals("701", ApkChannelReader.getChannelId(app));

        // Without a HUME pair, the channel comes from the footer; the GDT pair does not count for
        // it.
        install(apk(new String[]{"a"}, footer("{\"hume_channel_id\":\"702\"}"), GDT, "xx1xx"));
        assertEquals("702", ApkChannelReader.getChannelId(app));

        // A comment without the footer gives an empty channel, not null.
        install(apk(new String[]{"a"}, "plain comment"));
        assertEquals("", ApkChannelReader.getChannelId(app));
    }

    @Test
    public void noSigningBlockThrowsAndFooterIsStillRead() throws Exception {
        File file = apk(new String[]{"a"}, footer("{\"hume_channel_id\":\"703\"}"));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // With no pairs apk writes no signing block, so the lookup throws
            // SigningBlockException; getChannelId still reads the footer.
            assertThrows(SigningBlockException.class, () -> ZipSigningBlockReader.findApkSigningBlock(raf.getChannel()));
        }
        install(file);
        assertEquals("703", ApkChannelReader.getChannelId(app));
    }

    @Test
    public void gdtChannelIsV2ElseV1ElseNull() throws Exception {
        // The GDT pair beats the comment; with only a PAYLOAD pair the comment "v1" is used; with
        // neither, the result is null.
        assertEquals("v2", GdtChannelReaderUtil.getChannel(apk(new String[]{"a"}, "v1", GDT, "v2")));
        assertEquals("v1", GdtChannelReaderUtil.getChannel(apk(new String[]{"a"}, "v1", PAYLOAD, "{}")));
        assertNull(GdtChannelReaderUtil.getChannel(apk(new String[]{"a"}, "")));
    }

    @Test
    public void appIdFollowsThePayloadOrder() throws Exception {
        String[] ids = {"a", "META-INF/jzpid_66666", "META-INF/jzad_31415"};
        // Order seen: a HUME pair's hume_channel_id (11111), then the GDT pair (22222), then
        // hume_channel_id inside the PAYLOAD JSON (44444), then its channel (55555), then the
        // jzpid_ entry name (66666). The comment "33333" never wins while a block value is
        // present.
        install(apk(ids, "33333", GDT, "22222", HUME, "{\"hume_channel_id\":\"11111\"}"));
        assertEquals("11111", Utils.getAppId(app, "27"));
        install(apk(ids, "33333", GDT, "22222", PAYLOAD, "{\"channel\":\"55555\"}"));
        assertEquals("22222", Utils.getAppId(app, "27"));
        install(apk(ids, "", PAYLOAD, "{\"hume_channel_id\":\"44444\",\"channel\":\"55555\"}"));
        assertEquals("44444", Utils.getAppId(app, "27"));
        install(apk(ids, "", PAYLOAD, "{\"channel\":\"55555\"}"));
        assertEquals("55555", Utils.getAppId(app, "27"));
        install(apk(ids, ""));
        assertEquals("66666", Utils.getAppId(app, "27"));

        // Four digits are no app id: the META-INF entry is, jztd_ for game "6".
        install(apk(new String[]{"META-INF/jzad_31415", "META-INF/jztd_27182"}, "1234"));
        assertEquals("31415", Utils.getAppId(app, "27"));
        assertEquals("27182", Utils.getAppId(app, "6"));
        // Project id is "0" when the comment gives none, and "777" from the comment "ad_777" in
        // the next case, while the app id still comes from the jzad_ entry.
        assertEquals("0", Utils.getProjectId(app));

        install(apk(new String[]{"META-INF/jzad_31415"}, "ad_777"));
        assertEquals("31415", Utils.getAppId(app, "27"));
        assertEquals("777", Utils.getProjectId(app));

        // With no block, an empty comment and no META-INF id entries, the app id falls back to
        // "0".
        install(apk(new String[]{"a"}, ""));
        assertEquals("0", Utils.getAppId(app, "27"));
    }

    /** Leaves the channel reader as a fresh process has it (its slots outlive a load). */
    @After
    public void forgetChannel() {
        // Resets the reader's loaded flag and its three cached slots, so the next call reads the
        // current sourceDir.
        ApkChannelReader.initialized = false;
        ApkChannelReader.channelInfos = new String[3];
    }

    /** Points the app at the file as the installer does, and makes the channel reader load it anew. */
    private void install(File file) {
        // The reader locates the APK through sourceDir, and its cache is then cleared so that it
        // does not return what it found in the previous file.
        app.getApplicationInfo().sourceDir = file.getPath();
        forgetChannel();
    }

    /** The "ltlovezh" footer: the text, its length as a little-endian short, the magic. */
    private static String footer(String text) {
        // The length goes in as one char followed by '\0', which gives the two little-endian bytes
        // only while the length stays under 128, since UTF-8 writes larger chars as two bytes. For
        // example {"hume_channel_id":"702"} is 25 chars, written as 0x19 0x00.
        return text + (char) text.length() + '\0' + "ltlovezh";
    }

    /**
     * Writes a ZIP of the entries with the comment and, when pairs (id, text, ...) are given, an
     * APK Signing Block before the central directory.
     */
    private File apk(String[] entries, String comment, Object... pairs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : entries) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        // ZipOutputStream writes no archive comment here, so the end-of-central-directory record
        // is the last 22 bytes, and its offset 16 holds the central directory's start.
        ByteBuffer zip = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = zip.capacity() - 22;
        int cd = zip.getInt(eocd + 16);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        if (pairs.length > 0) {
            ByteArrayOutputStream values = new ByteArrayOutputStream();
            for (int i = 0; i < pairs.length; i += 2) {
                byte[] value = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
                // Each pair is an 8-byte length that counts the 4-byte id plus the value, then the
                // id, then the value.
                values.write(le(8 + 4).putLong(value.length + 4).putInt((Integer) pairs[i]).array());
                values.write(value);
            }
            // The block size field counts everything after the first size field: the pairs, the
            // second 8-byte size and the 16-byte magic. For one pair with "xx1xx", the pair takes
            // 8+4+5=17 bytes, size is 41, and the whole block is 49 bytes.
            long size = values.size() + 24;
            block.write(le(8).putLong(size).array());
            values.writeTo(block);
            block.write(le(8).putLong(size).array());
            block.write("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        byte[] text = comment.getBytes(StandardCharsets.UTF_8);
        // The central directory moves down by the inserted block's size, and the comment length is
        // written at offset 20, so ZIP readers still find both.
        zip.putInt(eocd + 16, cd + block.size()).putShort(eocd + 20, (short) text.length);
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // Writes the entries, then the block, then the central directory and end record, then the
        // comment, so the block sits right before the central directory.
        apk.write(zip.array(), 0, cd);
        block.writeTo(apk);
        apk.write(zip.array(), cd, zip.capacity() - cd);
        apk.write(text);
        File file = tmp.newFile();
        Files.write(file.toPath(), apk.toByteArray());
        return file;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
