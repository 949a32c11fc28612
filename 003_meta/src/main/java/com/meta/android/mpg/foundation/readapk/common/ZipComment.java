package com.meta.android.mpg.foundation.readapk.common;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Locates the End of Central Directory record of a ZIP (APK) file.
 */
public final class ZipComment {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    private ZipComment() {
    }

    /**
     * Offset of the EOCD record whose comment length reaches exactly to the end of the file, or
     * -1 when there is none.
     */
    public static long findEocdOffset(RandomAccessFile apk) throws IOException {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int maxCommentSize = (int) Math.min(MAX_COMMENT_SIZE, fileSize - EOCD_MIN_SIZE);
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            long offset = fileSize - EOCD_MIN_SIZE - commentSize;
            apk.seek(offset);
            if (readIntLE(apk) == EOCD_SIGNATURE) {
                apk.seek(offset + 20);
                if (readShortLE(apk) == commentSize) {
                    return offset;
                }
            }
        }
        return -1;
    }

    /**
     * The archive comment, or an empty array when the file has no EOCD record.
     */
    public static byte[] readComment(RandomAccessFile apk) throws IOException {
        long eocd = findEocdOffset(apk);
        if (eocd < 0) {
            return new byte[0];
        }
        apk.seek(eocd + 20);
        byte[] comment = new byte[readShortLE(apk)];
        apk.readFully(comment);
        return comment;
    }

    /**
     * Offset of the central directory that the EOCD record points to, or -1.
     */
    public static long findCentralDirOffset(RandomAccessFile apk) throws IOException {
        long eocd = findEocdOffset(apk);
        if (eocd < 0) {
            return -1;
        }
        apk.seek(eocd + 16);
        return readIntLE(apk) & 0xffffffffL;
    }

    public static int readShortLE(RandomAccessFile apk) throws IOException {
        int b0 = apk.read();
        int b1 = apk.read();
        return (b0 & 0xff) | ((b1 & 0xff) << 8);
    }

    public static int readIntLE(RandomAccessFile apk) throws IOException {
        return readShortLE(apk) | (readShortLE(apk) << 16);
    }

    public static long readLongLE(RandomAccessFile apk) throws IOException {
        return (readIntLE(apk) & 0xffffffffL) | ((long) readIntLE(apk) << 32);
    }
}
