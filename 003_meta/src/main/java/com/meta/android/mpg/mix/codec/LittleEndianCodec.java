/*
 * Reads and writes fixed-width little-endian integers in byte arrays at a given offset, lowest
 * byte first. Readers return 0 when fewer bytes remain than the width, so a short buffer cannot be
 * told apart from a stored zero. Writers return false and leave the array untouched when it is too
 * short or the value is out of range.
 */
package com.meta.android.mpg.mix.codec;

public class LittleEndianCodec {
    public static long readUInt32(byte[] value, int offset) {
        if (value.length - offset < 4) {
            return 0;
        }
        // Each byte is masked with 0xffL before shifting so no sign bits spread: bytes FF FF FF FF
        // give 4294967295 here but -1 from readInt32.
        return ((value[offset] & 0xffL) | ((value[offset + 1] & 0xffL) << 8) | ((value[offset + 2] & 0xffL) << 16) | ((value[offset + 3] & 0xffL) << 24)) & 0xffffffffL;
    }

    public static int readUInt16(byte[] value, int offset) {
        if (value.length - offset < 2) {
            return 0;
        }

        return ((value[offset] & 0xff) | ((value[offset + 1] & 0xff) << 8)) & 0xffff;
    }

    public static long readInt64(byte[] value, int offset) {
        if(value.length - offset < 8) {
            return 0;
        }

        // The value is built as two 32-bit halves in a long, so bit 7 of the last byte becomes the
        // sign of the result.
        final long p = (value[offset] & 0xffL) | ((value[offset + 1] & 0xffL) << 8) | ((value[offset + 2] & 0xffL) << 16) | ((value[offset + 3] & 0xffL) << 24);
        final long q = ((value[offset + 4] & 0xffL) << 32) | ((value[offset + 5] & 0xffL) << 40) | ((value[offset + 6] & 0xffL) << 48) | ((value[offset + 7] & 0xffL) << 56);
        return p | q;
    }

    public static int readInt32(byte[] value, int offset) {
        if (value.length - offset < 4) {
            return 0;
        }
        return (value[offset] & 0xff) | ((value[offset + 1] & 0xff) << 8) | ((value[offset + 2] & 0xff) << 16) | ((value[offset + 3] & 0xff) << 24);
    }

    public static boolean writeUInt32(long src, byte[] out, int offset) {
        // Only values from 0 to 0xFFFFFFFF pass, so -1 or 1L << 32 are refused.
        if ((src & 0xffffffffL) != src) {
            return false;
        }

        if (out.length - offset < 4) {
            return false;
        }

        out[offset] = (byte) (src & 0xff);
        out[offset + 1] = (byte) ((src >> 8) & 0xff);
        out[offset + 2] = (byte) ((src >> 16) & 0xff);
        out[offset + 3] = (byte) ((src >> 24) & 0xff);
        return true;
    }

    public static boolean writeUInt16(int src, byte[] out, int offset) {
        // Refuses anything outside 0 to 65535, such as 65536 or -1.
        if ((src & 0xffff) != src) {
            return false;
        }

        if (out.length - offset < 2) {
            return false;
        }

        out[offset] = (byte) (src & 0xff);
        out[offset + 1] = (byte) ((src >> 8) & 0xff);
        return true;
    }

    public static boolean writeInt64(long value, byte[] out, int offset) {
        if(out.length - offset < 8) {
            return false;
        }

        out[offset] = (byte) (value & 0xff);
        // Unsigned shifts take each byte of the value in turn, so negative values are written as
        // their two's-complement bytes.
        out[offset + 1] = (byte) (value >>> 8 & 0xff);
        out[offset + 2] = (byte) (value >>> 16 & 0xff);
        out[offset + 3] = (byte) (value >>> 24 & 0xff);
        out[offset + 4] = (byte) (value >>> 32 & 0xff);
        out[offset + 5] = (byte) (value >>> 40 & 0xff);
        out[offset + 6] = (byte) (value >>> 48 & 0xff);
        out[offset + 7] = (byte) (value >>> 56 & 0xff);
        return true;
    }

    public static boolean writeInt32(int value, byte[] out, int offset) {
        if (out.length - offset < 4) {
            return false;
        }

        out[offset] = (byte) (value & 0xff);
        out[offset + 1] = (byte) (value >>> 8 & 0xff);
        out[offset + 2] = (byte) (value >>> 16 & 0xff);
        out[offset + 3] = (byte) (value >>> 24 & 0xff);
        return true;
    }
}
