package com.meta.android.mpg.foundation.readapk.payload;

import com.meta.android.mpg.foundation.readapk.common.ZipComment;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel payload from the APK Signing Block (the block that the v2 signature scheme
 * puts before the central directory). The payload is the ID-value pair with CHANNEL_BLOCK_ID;
 * its value is a UTF-8 JSON object with "channel" and any extra string values.
 */
public final class PayloadReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private PayloadReader() {
    }

    /**
     * The channel info, or null when the APK has no signing block, no channel payload, or cannot
     * be read.
     */
    public static ChannelInfo readChannelInfo(File apk) {
        String json = readPayload(apk, CHANNEL_BLOCK_ID);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> extraInfo = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!CHANNEL_KEY.equals(key)) {
                    extraInfo.put(key, object.getString(key));
                }
            }
            return new ChannelInfo(object.optString(CHANNEL_KEY, null), extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readPayload(File apk, int id) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apk, "r");
            long centralDirOffset = ZipComment.findCentralDirOffset(file);
            if (centralDirOffset < SIG_BLOCK_MAGIC.length + 8) {
                return null;
            }
            // The block ends with its size (uint64) and the 16-byte magic, right before the
            // central directory.
            file.seek(centralDirOffset - SIG_BLOCK_MAGIC.length);
            byte[] magic = new byte[SIG_BLOCK_MAGIC.length];
            file.readFully(magic);
            if (!java.util.Arrays.equals(SIG_BLOCK_MAGIC, magic)) {
                return null;
            }
            file.seek(centralDirOffset - SIG_BLOCK_MAGIC.length - 8);
            long blockSize = ZipComment.readLongLE(file);
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockStart < 0) {
                return null;
            }
            // ID-value pairs run from after the leading size field up to the trailing size field.
            long position = blockStart + 8;
            long pairsEnd = centralDirOffset - SIG_BLOCK_MAGIC.length - 8;
            while (position + 12 <= pairsEnd) {
                file.seek(position);
                long pairLength = ZipComment.readLongLE(file);
                if (pairLength < 4 || position + 8 + pairLength > pairsEnd) {
                    return null;
                }
                int pairId = ZipComment.readIntLE(file);
                if (pairId == id) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    file.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                position += 8 + pairLength;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
