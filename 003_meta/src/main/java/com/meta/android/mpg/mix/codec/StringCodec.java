/*
 * Encodes strings as a 4-byte little-endian byte count followed by the encoded bytes, using
 * LittleEndianCodec for the prefix, and compares byte ranges between buffers.
 */
package com.meta.android.mpg.mix.codec;

import com.meta.android.mpg.mix.util.Charsets;
import com.meta.android.mpg.mix.util3.AppLog;

import java.nio.charset.Charset;

public class StringCodec {
    /**
     * No decoder here: the value is returned as it is.
     */
    public static String decode(String value) {
        return value;
    }

    public static boolean regionEquals(byte[] srcBuff, int srcOffset, byte[] cmpBuff, int cmpOffset, int length) {
        // Both ranges are clipped to what their buffers hold, so if both hold only 3 of 5
        // requested bytes, just those 3 are compared.
        int srcLength = Math.min(srcBuff.length - srcOffset, length);
        int cmpLength = Math.min(cmpBuff.length - cmpOffset, length);
        if (srcLength != cmpLength) {
            return false;
        }

        for (int i = 0; i < srcLength; ++i) {
            if (srcBuff[srcOffset + i] != cmpBuff[cmpOffset + i]) {
                return false;
            }
        }

        return true;
    }

    public static int writeString(String value, byte[] buff, int offset) {
        return writeString(value, Charsets.DEFAULT, buff, offset);
    }

    /**
     * 写入 4 字节小端长度前缀加字符串内容，返回写入的字节数，空间不足时返回 0
     */
    public static int writeString(String value, Charset charset, byte[] buff, int offset) {
        byte[] bytes = value.getBytes(charset);
        // Space is checked before anything is written, so a return of 0 leaves buff unchanged. A
        // 3-byte encoding needs and returns 7 bytes.
        if (buff.length - offset < 4 + bytes.length) {
            return 0;
        }

        if (!LittleEndianCodec.writeInt32(bytes.length, buff, offset)) {
            return 0;
        }

        System.arraycopy(bytes, 0, buff, offset + 4, bytes.length);
        return 4 + bytes.length;
    }

    public static String readString(byte[] buff, int offset) {
        return readString(Charsets.DEFAULT, buff, offset);
    }

    public static String readString(Charset charset, byte[] buff, int offset) {
        int length = LittleEndianCodec.readInt32(buff, offset);
        // A length of 0 or less is refused, so an empty string written by writeString reads back
        // as null, as does a buffer too short for the prefix.
        if (length <= 0 || buff.length - (offset + 4) < length) {
            AppLog.e("<h4xd6d> Bytes read string length error %s buff size %s %s %s %s %s %s", length, buff.length, offset, byteAt(buff, offset + 4), byteAt(buff, offset + 5), byteAt(buff, offset + 6), byteAt(buff, offset + 7));
            return null;
        }

        byte[] bytes = new byte[length];
        System.arraycopy(buff, offset + 4, bytes, 0, length);
        return new String(bytes, charset);
    }

    /**
     * Yields null for indices outside the buffer, so the error log can show the bytes after the
     * prefix without indexing out of range.
     */
    private static Byte byteAt(byte[] buff, int index) {
        if (index < 0 || index >= buff.length) {
            return null;
        }
        return Byte.valueOf(buff[index]);
    }
}
