/*
 * Picks characters out of a string at set positions to make a shorter string, either spread evenly
 * over the whole string or from its even indexes.
 */
package com.meta.android.mpg.mix.util3;

/**
 * 从字符串中抽取字符组成密钥
 */
public final class StringSampler {

    private StringSampler() {
    }

    /**
     * 在整个字符串上等间隔地取 count 个字符：第 i 个取下标 i * length / count 处的字符
     */
    public static String sampleChars(String source, int count) {
        if (source == null || source.isEmpty()) {
            return source;
        }
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Multiplying before dividing keeps each index below length; e.g. length 10 and count
            // 4 take indexes 0, 2, 5, 7.
            sb.append(source.charAt(i * source.length() / count));
        }
        return sb.toString();
    }

    /**
     * 依次取偶数下标（0, 2, 4 ...）处的字符，最多 count 个
     */
    public static String sampleEvenChars(String source, int count) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(count);
        // Stops at the end of the string, so a short source gives fewer than count characters;
        // "abcde" with count 5 gives "ace".
        for (int i = 0; i < source.length() && sb.length() < count; i += 2) {
            sb.append(source.charAt(i));
        }
        return sb.toString();
    }
}
