/*
 * Reads a channel string stored at the tail of an APK's ZIP comment. Both public methods open the
 * file and let ZipComment find the comment through the End of Central Directory record. They then
 * check that the comment ends with the magic bytes, and close the file in every case.
 */
package com.meta.android.mpg.foundation.readapk.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Channel written into the ZIP comment of a V1-signed APK. The comment ends with the channel
 * bytes (UTF-8), their length as a little-endian short, and the 8-byte magic.
 */
public final class V1SchemeUtil {

    private static final byte[] V1_MAGIC = "ltlovezh".getBytes(StandardCharsets.UTF_8);
    private static final int SHORT_LENGTH = 2;

    private V1SchemeUtil() {
    }

    public static boolean containsChannel(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            return endsWithMagic(ZipComment.readComment(file));
        } finally {
            file.close();
        }
    }

    /**
     * The channel, or null when the comment holds none.
     */
    public static String readChannel(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            byte[] comment = ZipComment.readComment(file);
            if (!endsWithMagic(comment)) {
                return null;
            }
            // Example: a 20-byte comment ending in the 8-byte magic holds the length at bytes 10
            // and 11; bytes 0x05 0x00 give 5, so the channel is bytes 5 to 9.
            int lengthOffset = comment.length - V1_MAGIC.length - SHORT_LENGTH;
            if (lengthOffset < 0) {
                return null;
            }
            int channelLength = (comment[lengthOffset] & 0xff) | ((comment[lengthOffset + 1] & 0xff) << 8);
            int channelOffset = lengthOffset - channelLength;
            // A stored length larger than the bytes before it yields null instead of an index
            // error.
            if (channelOffset < 0) {
                return null;
            }
            return new String(comment, channelOffset, channelLength, StandardCharsets.UTF_8);
        } finally {
            file.close();
        }
    }

    private static boolean endsWithMagic(byte[] comment) {
        // A file without an EOCD record gives an empty comment, which fails this check.
        if (comment.length < V1_MAGIC.length) {
            return false;
        }
        return Arrays.equals(V1_MAGIC, Arrays.copyOfRange(comment, comment.length - V1_MAGIC.length, comment.length));
    }
}
