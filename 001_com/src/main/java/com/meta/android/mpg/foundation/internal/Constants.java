/*
 * Integer codes and English messages reported to callbacks for login and real-name authentication,
 * plus reason codes for play-permission checks at game start and for recharge requests. Login
 * codes run 0 to 6, and real-name failure codes reuse 1, 2 and 4 to 10, so a number only has
 * meaning together with the flow that produced it. Every real-name code except 9 has a matching
 * message string. Play reasons use 1 to 5 and recharge reasons use 100 to 104, so those two sets
 * never collide.
 */
package com.meta.android.mpg.foundation.internal;

@SuppressWarnings("unused")
public final class Constants {

    /**
     * 登录回调的信息
     */

    //成功
    public static final int CODE_SUCCESS = 0;
    /**
     * Each login code below is followed in the same way by its message, paired by name.
     */
    public static final String MSG_SUCCESS = "success";

    //失败
    public static final int CODE_ERROR_CONNECTION = 1;//网络错误
    public static final String MSG_ERROR_CONNECTION = "server connection failed";

    public static final int CODE_ERROR_UNINSTALL_META_APP = 2;//没有安装助手应用
    public static final String MSG_ERROR_UNINSTALL_META_APP = "uninstall metaApp";

    public static final int CODE_ERROR_START_META_APP = 3;//无法唤起助手应用
    public static final String MSG_ERROR_START_META_APP = "unable to start metaApp";

    public static final int CODE_APP_KEY_INVALID = 4;
    public static final String MSG_APP_KEY_INVALID = "appKey invalid";

    public static final int CODE_ACTIVITY_NULL = 5;
    public static final String MSG_ACTIVITY_NULL = "activity is null";

    public static final int CODE_INIT_FAIL = 6;
    public static final String MSG_INIT_FAIL = "initialization fail";

    /**
     * 实名认证的信息
     */

    public static final int RESULT_CODE_SUCCESS = 200;//实名认证结果:成功
    /**
     * Success is 200 and already-certified is 500, well apart from the small failure codes, so
     * these two outcomes can be told from failures by value alone.
     */
    public static final String RESULT_CODE_SUCCESS_MSG = "real name authentication success";

    public static final int RESULT_CODE_ALREADY_REAL_NAME = 500;//实名认证结果:该账号已完成实名认证
    public static final String RESULT_CODE_ALREADY_REAL_NAME_MSG = "real name certified";

    public static final int RESULT_CODE_NET_DISABLED = 1;//实名认证结果:网络不可用
    public static final String RESULT_MSG_NET_DISABLED = "network is not available";

    public static final int RESULT_CODE_URL_NONSTANDARD = 2;//实名认证结果:URL不规范
    public static final String RESULT_MSG_URL_NONSTANDARD = "malformed url";

    public static final int RESULT_CODE_REQUEST_FAILED = 4;//实名认证结果:实名认证请求失败
    public static final String RESULT_MSG_REQUEST_FAILED = "real name request failed";

    public static final int RESULT_CODE_PARAMS_BLANK = 5;//实名认证结果:请求时参数为空
    public static final String RESULT_MSG_PARAMS_BLANK = "params is null or blank";

    public static final int RESULT_CODE_RESULT_BLANK = 6;//实名认证结果:获取结果时null或者空
    public static final String RESULT_MSG_RESULT_BLANK = "result is null or blank";

    public static final int RESULT_CODE_INTERFACE_NOT_IMPL = 7;//实名认证结果:没有实现接口
    public static final String RESULT_CODE_INTERFACE_NOT_IMPL_MSG = "sdk not initialized";

    public static final int RESULT_CODE_PARSE_FAILED = 8;//实名认证结果:解析返回数据时失败
    public static final String RESULT_MSG_PARSE_FAILED = "body parse fail";

    /**
     * Unlike its neighbours, this code has no paired message constant.
     */
    public static final int RESULT_CODE_BUSINESS_FAILED = 9;//实名认证结果:业务失败 Message返回业务的详细信息

    public static final int RESULT_CODE_REAL_NAME_CLOSE = 10;//实名认证结果:没有开启实名认证
    public static final String RESULT_MSG_REAL_NAME_CLOSE = "real name close";

    /**
     * 游戏启动时支付权益校验接口信息
     */

    public static final int REASON_PLAY_NO_LOGIN = 1;//用户未登录
    public static final int REASON_PLAY_NO_REAL_NAME = 2;//用户未实名制
    public static final int REASON_PLAY_NO_TIME = 3;//用户已无法使用
    public static final int REASON_PLAY_ON_LIMITED = 4;//实名用户也未成年
    public static final int REASON_PLAY_NO_REAL_NAME_LIMITED = 5;//未实名用户未成年

    /**
     * 游戏唤起充值接口回调信息
     */
    public static final int REASON_RECHARGE_NO_LOGIN = 100;//用户未登录
    /**
     * Recharge reasons start at 100, so a single value shows on its own whether it came from the
     * play check or the recharge check.
     */
    public static final int REASON_RECHARGE_NO_REAL_NAME = 101;//用户未实名制
    public static final int REASON_RECHARGE_NOT_ALLOW = 102;//用户没权限充值（即未成年禁止充值）
    public static final int REASON_RECHARGE_UPPER_LIMIT = 103;//超出充值金额上限
    public static final int REASON_RECHARGE_SINGLE_LIMIT = 104;//超出充值账户额度上限

}
