/*
 * Holds the int codes and message strings that SDK calls report: general call results, real-name
 * authentication results, anti-addiction reasons for play time and for recharge, and payment
 * failure. Each code sits next to its message string. The groups reuse small numbers, so a code
 * only has meaning together with the group it came from. For example, 4 is CODE_APP_KEY_INVALID,
 * RESULT_CODE_REQUEST_FAILED and REASON_PLAY_ON_LIMITED at the same time.
 */
package com.meta.android.mpg.foundation.internal;

/**
 * 常量管理
 */
public final class Constants {
    /**
     * SDK方法返回码
     */
    public static final int CODE_SUCCESS = 0;

    public static final String MSG_SUCCESS = "success";

    /**
     * The general codes are counted up from CODE_SUCCESS, so changing CODE_SUCCESS shifts every
     * one of them; with 0 they run from 1 to 7, ending at CODE_LOGIN__USER_DISAGREE = 0 + 7.
     */
    public static final int CODE_ERROR_CONNECTION = CODE_SUCCESS + 1;

    public static final String MSG_ERROR_CONNECTION = "server connection failed";

    /**
     * 卸载meta应用失败
     */
    public static final int CODE_ERROR_UNINSTALL_META_APP = CODE_SUCCESS + 2;

    public static final String MSG_ERROR_UNINSTALL_META_APP = "uninstall metaApp";

    /**
     * 启动meta应用失败
     */
    public static final int CODE_ERROR_START_META_APP = CODE_SUCCESS + 3;

    public static final String MSG_ERROR_START_META_APP = "unable to start metaApp";

    /**
     * appkey错误
     */
    public static final int CODE_APP_KEY_INVALID = CODE_SUCCESS + 4;

    public static final String MSG_APP_KEY_INVALID = "appKey invalid";

    public static final int CODE_ACTIVITY_NULL = CODE_SUCCESS + 5;

    public static final String MSG_ACTIVITY_NULL = "activity is null";

    public static final int CODE_INIT_FAIL = CODE_SUCCESS + 6;

    public static final String MSG_INIT_FAIL = "initialization fail";

    public static final int CODE_LOGIN__USER_DISAGREE = CODE_SUCCESS + 7;

    public static final String MSG_LOGIN_USER_DISAGREE = "user disagree agreement";

    /**
     * 实名制返回码
     */
    public static final int RESULT_CODE_SUCCESS = 200;

    public static final String RESULT_CODE_SUCCESS_MSG = "real name authentication success";

    public static final String RESULT_CODE_REAL_NAME_QUERY_SUCCESS = "real name info query success";

    public static final int RESULT_CODE_ALREADY_REAL_NAME = 500;

    public static final String RESULT_CODE_ALREADY_REAL_NAME_MSG = "real name certified";

    /**
     * 网络连接异常
     */
    public static final int RESULT_CODE_NET_DISABLED = 1;

    public static final String RESULT_MSG_NET_DISABLED = "network is not available";

    /**
     * URL地址不合法
     */
    public static final int RESULT_CODE_URL_NONSTANDARD = 2;

    public static final String RESULT_MSG_URL_NONSTANDARD = "malformed url";

    public static final int RESULT_CODE_REQUEST_FAILED = 4;

    public static final String RESULT_MSG_REQUEST_FAILED = "real name request failed";

    /**
     * 参数为空
     */
    public static final int RESULT_CODE_PARAMS_BLANK = 5;

    public static final String RESULT_MSG_PARAMS_BLANK = "params is null or blank";

    public static final int RESULT_CODE_RESULT_BLANK = 6;

    public static final String RESULT_MSG_RESULT_BLANK = "result is null or blank";

    /**
     * 接口没实现
     */
    public static final int RESULT_CODE_INTERFACE_NOT_IMPL = 7;

    public static final String RESULT_CODE_INTERFACE_NOT_IMPL_MSG = "sdk not initialized";

    public static final int RESULT_CODE_PARSE_FAILED = 8;

    public static final String RESULT_MSG_PARSE_FAILED = "body parse fail";

    public static final int RESULT_CODE_BUSINESS_FAILED = 9;

    public static final int RESULT_CODE_REAL_NAME_CLOSE = 10;

    public static final String RESULT_MSG_REAL_NAME_CLOSE = "real name close";

    public static final int RESULT_CODE_NO_LOGIN = 11;

    public static final String RESULT_MSG_NO_LOGIN = "No login, please call 'login' method at first.";

    /**
     * 防沉迷游戏时长使用错误码
     */
    public static final int REASON_PLAY_NO_LOGIN = 1;

    public static final int REASON_PLAY_NO_REAL_NAME = 2;

    public static final int REASON_PLAY_NO_TIME = 3;

    public static final int REASON_PLAY_ON_LIMITED = 4;

    public static final int REASON_PLAY_NO_REAL_NAME_LIMITED = 5;

    /**
     * 防沉迷游戏充值使用错误码
     */
    public static final int REASON_RECHARGE_NO_LOGIN = 100;

    public static final int REASON_RECHARGE_NO_REAL_NAME = 101;

    public static final int REASON_RECHARGE_NOT_ALLOW = 102;

    public static final int REASON_RECHARGE_UPPER_LIMIT = 103;

    public static final int REASON_RECHARGE_SINGLE_LIMIT = 104;

    /**
     * 支付失败
     */
    public static final int CODE_PAY_FAILED = 1001;

    public static final String MESSAGE_NOT_SUPPORT_PAY_WAY = "not support pay way";

    public static final String MESSAGE_GET_PAY_FAILED = "get pay channel failed,check network";

}
