/*
 * Turns an amount in fen into a yuan string with up to two decimals, dropping trailing zero
 * digits. formatYuanWithSymbol does the same with a leading "￥".
 */
package com.meta.android.mpg.mix.util3;

import java.util.Locale;

public class MoneyFormatter {
    /**
     * 格式化为带 ￥ 符号的元字符串
     * 例如：156 分 -> "￥1.56"
     * 使用中国地区格式，末尾为 0 的小数位省略
     *
     * @param fen 金额（分）
     * @return 带 ￥ 符号的元字符串
     */
    public static String formatYuanWithSymbol(int fen) {
        // Integer division splits 1999 into yuan 19, jiao 9, cents 9.
        int yuan = fen / 100;
        int jiao = (fen % 100) / 10;
        int cents = fen % 10;
        // Examples: 300 gives "3", 150 gives "1.5", and 105 gives "1.05" because jiao is 0 but
        // cents is not.
        if (jiao == 0 && cents == 0) {
            return String.format(Locale.CHINESE, "￥%d", yuan);
        } else if (cents == 0) {
            return String.format(Locale.CHINESE, "￥%d.%d", yuan, jiao);
        } else {
            return String.format(Locale.CHINESE, "￥%d.%d%d", yuan, jiao, cents);
        }
    }

    public static String formatYuan(int fen) {
        int yuan = fen / 100;
        int jiao = (fen % 100) / 10;
        int cents = fen % 10;
        if (jiao == 0 && cents == 0) {
            return String.format(Locale.CHINESE, "%d", yuan);
        } else if (cents == 0) {
            return String.format(Locale.CHINESE, "%d.%d", yuan, jiao);
        } else {
            return String.format(Locale.CHINESE, "%d.%d%d", yuan, jiao, cents);
        }
    }
}
