/*
 * Pairs integer login-failure codes with short message strings. Each CODE_ constant has a matching
 * MSG_ constant declared right after it. The codes used are 7 and then 11 through 21, with no
 * value repeated.
 */
package com.meta.android.mpg.account.constants;

/**
 * Holds only static constants, and final stops subclassing. It still has the implicit public
 * constructor, so instances can be created even though they carry no state.
 */
public final class MetaAccountResult {

    /**
     * The generic failure code stands apart from the consecutive range 11 to 21 that the more
     * specific reasons use.
     */
    public static final int CODE_LOGIN_FAIL = 7;
    public static final String MSG_LOGIN_FAIL = "login fail";

    public static final int CODE_LOGIN_FAIL_AUTO = 11;
    public static final String MSG_LOGIN_FAIL_AUTO = "login fail by auto";

    public static final int CODE_LOGIN_FAIL_PHONE = 12;
    public static final String MSG_LOGIN_FAIL_PHONE = "login fail by phone";

    public static final int CODE_LOGIN_FAIL_META_APP = 13;
    public static final String MSG_LOGIN_FAIL_META_APP = "login fail by metaApp";

    public static final int CODE_LOGIN_FAIL_BLACKLIST = 14;
    public static final String MSG_LOGIN_FAIL_BLACKLIST = "login fail blacklist";

    public static final int CODE_LOGIN_FAIL_SERVER_STOP = 15;
    public static final String MSG_LOGIN_FAIL_SERVER_STOP = "login fail server stop";

    public static final int CODE_LOGIN_FAIL_NO_TOKEN = 16;
    public static final String MSG_LOGIN_FAIL_NO_TOKEN = "login fail no token";

    public static final int CODE_LOGIN_FAIL_REQUEST_FAIL = 17;
    public static final String MSG_LOGIN_FAIL_REQUEST_FAIL = "login fail request fail";

    public static final int CODE_LOGIN_FAIL_AUTH_ERROR = 18;
    public static final String MSG_LOGIN_FAIL_AUTH_ERROR = "login fail login auth error";

    public static final int CODE_LOGIN_FAIL_REAL_NAME = 19;
    public static final String MSG_LOGIN_FAIL_REAL_NAME = "need real name";

    /**
     * The message text here talks about the meta app rather than tourists, so any code comparing
     * message strings must use the text exactly as written.
     */
    public static final int CODE_LOGIN_FAIL_TOURIST = 20;
    public static final String MSG_LOGIN_FAIL_TOURIST = "need login metaApp";

    public static final int CODE_LOGIN_FAIL_GAME_AGE_LIMIT = 21;
    public static final String MSG_LOGIN_FAIL_GAME_AGE_LIMIT = "login fail game age limit";

}
