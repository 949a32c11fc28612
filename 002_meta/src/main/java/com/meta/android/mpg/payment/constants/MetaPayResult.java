/*
 * Pairs each pay result code with its message; the controller below passes 0, 8, 9 and 10 with
 * their messages to the pay callback, while 11 (real name needed) and 12 (another order in
 * progress) are defined alongside them.
 */
package com.meta.android.mpg.payment.constants;

public class MetaPayResult {
    public static final int CODE_PAY_SUCCESS = 0;
    public static final String MSG_PAY_SUCCESS = "success";

    public static final int CODE_PAY_FAIL = 8;
    public static final String MSG_PAY_FAIL = "pay fail";

    public static final int CODE_PAY_TIMEOUT = 9;
    public static final String MSG_PAY_TIMEOUT = "pay timeout";

    public static final int CODE_PAY_CANCEL = 10;
    public static final String MSG_PAY_CANCEL = "pay cancel";

    public static final int CODE_PAY_NOT_REAL_NAME = 11;
    public static final String MSG_PAY_NOT_REAL_NAME = "pay fail,user needs real name first";

    public static final int CODE_ANOTHER_ORDER_PAID_FAIL = 12;
    public static final String MSG_ANOTHER_ORDER_PAING = "Another order is being paid.";

}
