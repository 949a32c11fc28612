/*
 * Login failure codes, each paired with the message constant declared right after it. The codes
 * are 7 and 11 through 20. Each pair matches the (code, message) parameters of onLoginFail and
 * loginFail in the callback interfaces.
 */
package com.meta.android.mpg.account.constants;

public final class MetaAccountResult {

    // 交互失败
    public static final int CODE_LOGIN_FAIL = 7;
    /**
     * A new failure case should add both a CODE and a MSG constant, so a failure can always be
     * reported as a pair.
     */
    public static final String MSG_LOGIN_FAIL = "login fail";

    // 自动登录失败
    public static final int CODE_LOGIN_FAIL_AUTO = 11;
    public static final String MSG_LOGIN_FAIL_AUTO = "login fail by auto";

    // 手机登录失败
    public static final int CODE_LOGIN_FAIL_PHONE = 12;
    public static final String MSG_LOGIN_FAIL_PHONE = "login fail by phone";

    // metaApp登录失败
    public static final int CODE_LOGIN_FAIL_META_APP = 13;
    public static final String MSG_LOGIN_FAIL_META_APP = "login fail by metaApp";

    // 黑名单登录失败
    public static final int CODE_LOGIN_FAIL_BLACKLIST = 14;
    public static final String MSG_LOGIN_FAIL_BLACKLIST = "login fail blacklist";

    // 维护登录失败
    public static final int CODE_LOGIN_FAIL_SERVER_STOP = 15;
    public static final String MSG_LOGIN_FAIL_SERVER_STOP = "login fail server stop";

    // 请求授权码服务失败
    public static final int CODE_LOGIN_FAIL_NO_TOKEN = 16;
    public static final String MSG_LOGIN_FAIL_NO_TOKEN = "login fail no token";

    // 请求登录失败
    public static final int CODE_LOGIN_FAIL_REQUEST_FAIL = 17;
    public static final String MSG_LOGIN_FAIL_REQUEST_FAIL = "login fail request fail";

    // 校验token失败提示错误
    public static final int CODE_LOGIN_FAIL_AUTH_ERROR = 18;
    public static final String MSG_LOGIN_FAIL_AUTH_ERROR = "login fail login auth error";

    // 需要实名登录
    public static final int CODE_LOGIN_FAIL_REAL_NAME = 19;
    /**
     * Unlike the other messages, this message and the next one do not start with "login fail", so
     * callers should not match on that prefix.
     */
    public static final String MSG_LOGIN_FAIL_REAL_NAME = "need real name";

    // 需要登录metaApp
    public static final int CODE_LOGIN_FAIL_TOURIST = 20;
    public static final String MSG_LOGIN_FAIL_TOURIST = "need login metaApp";
}
