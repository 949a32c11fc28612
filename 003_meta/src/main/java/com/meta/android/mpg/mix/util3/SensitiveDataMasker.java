/*
 * Writes debug log lines after a fixed series of regex rules replaces phone numbers, emails, ID
 * and bank card numbers, and UUID-like and token-like strings with partly starred text. Nothing is
 * masked or logged unless debug logging is enabled for TAG.
 */
package com.meta.android.mpg.mix.util3;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 敏感信息脱敏工具类
 */
public class SensitiveDataMasker {

    private static final String TAG = StringHelper.nullToEmpty("");

    private static class Rule {
        private final Pattern pattern;
        private final String replacement;

        Rule(String regex, String replacement) {
            this.pattern = Pattern.compile(regex);
            this.replacement = replacement;
        }

        /**
         * replaceAll substitutes the captured groups for $1, $2 and $3, so each rule keeps the
         * matched groups around "****".
         */
        String apply(String input) {
            return pattern.matcher(input).replaceAll(replacement);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which is the order mask applies rules; each rule sees
     * text already changed by earlier ones.
     */
    private static final Map<String, Rule> rules = new LinkedHashMap<>();

    static {
        // 手机号
        rules.put("phone", new Rule(
                "\\b(1[3-9]\\d{1})(\\d{4})(\\d{4})\\b",
                "$1****$3"
        ));

        // 邮箱：保留首字符和域名，中间用*代替
        rules.put("email", new Rule(
                "([a-zA-Z0-9._%+-])([a-zA-Z0-9._%+-]*)(@[a-zA-Z0-9.-]+)",
                "$1****$3"
        ));

        // 身份证：保留前4位和后4位
        rules.put("idCard", new Rule(
                "\\b(\\d{4})\\d{10}(\\w{4})\\b",
                "$1****$2"
        ));

        // 银行卡：保留前6后4
        rules.put("bankCard", new Rule(
                "\\b(\\d{6})\\d+(\\d{4})\\b",
                "$1****$2"
        ));

        // 通用UUID
        rules.put("uuid", new Rule(
                "\\b([a-fA-F0-9]{4})[a-fA-F0-9\\-]{8,}([a-fA-F0-9]{4})\\b",
                "$1****$2"
        ));

        // JWT或Token：保留前6后4
        rules.put("token", new Rule(
                "\\b([a-zA-Z0-9]{6})[a-zA-Z0-9\\-_.]+([a-zA-Z0-9]{4})\\b",
                "$1****$2"
        ));

    }

    private static String mask(String input) {
        if (input == null) return null;
        String masked = input;
        // Example: an 11-digit number starting with 1 and then 3 to 9 keeps its first 3 and last 4
        // digits under the phone rule.
        for (Rule rule : rules.values()) {
            masked = rule.apply(masked);
        }
        return masked;
    }

    private static boolean isLoggable(String tag, int level) {
        if (tag != null && tag.length() > 23) {
            tag = tag.substring(0, 23); // Keep the tag within 23 chars for Log.isLoggable.
        }
        return Log.isLoggable(tag, level);
    }

    public static void log(String tag, String message) {
        if (isLoggable(TAG, Log.DEBUG)) {
            // The check uses TAG alone, while the written tag is TAG, a hyphen and the caller's
            // tag.
            Log.d(TAG + "-" + tag, SensitiveDataMasker.mask(message));

        }
    }
}
