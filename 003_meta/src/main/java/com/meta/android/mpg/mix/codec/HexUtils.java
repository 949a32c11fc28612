/*
 * Converts a byte array to hexadecimal text, two characters per byte with the high nibble first,
 * in upper- or lower-case digits as requested; a null array gives null.
 */
package com.meta.android.mpg.mix.codec;

public class HexUtils {
    private static final char[] upperHexDigits = "0123456789ABCDEF".toCharArray();
    private static final char[] lowerHexDigits = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bs, boolean lowerCase) {
        int i;
        if (bs == null) {
            return null;
        }
        char[] table = lowerCase ? lowerHexDigits : upperHexDigits;
        char[] sb = new char[(bs.length * 2)];
        for (i = 0; i < bs.length; i++) {
            // The mask with 15 after the shift drops the sign-extended bits, so the byte 0xF3
            // (-13) maps to indices 15 and 3 and gives "F3".
            sb[i * 2] = table[(bs[i] >> 4) & 15];
            sb[(i * 2) + 1] = table[bs[i] & 15];
        }
        return new String(sb);
    }
}
