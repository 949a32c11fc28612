package com.meta.android.mpg.sdk.core.api;

import com.meta.android.mpg.account.model.UserInfo;

/**
 * @Desc: 一个游戏内帐号状态管理对象
 **/
public interface AccountSession {

    /**
     * 判断是否已登录
     * @return true: 已登录; false: 未登录
     */
    boolean isLoggedIn();

    /**
     * 获取登录session
     */
    String getSessionKey();

    /**
     * 获取用户手机号
     */
    String getPhone();

    /**
     * 获取用户账号
     */
    String getUsername();

    /**
     * 获取用户昵称
     */
    String getNickname();

    /**
     * 获取登录的Token
     */
    String getToken();

    /**
     * 设置用户手机号
     */
    void setPhone(String phone);

    /**
     * 获取用户详细信息。
     * @return UserInfo
     */
    UserInfo getUserInfo();

    /**
     * 保存帐号状态
     */
    void saveSession(String accountId, String username, String nickname, String extraInfo);

    /**
     * 判断帐号是否是同一个账号
     * @return true, 同一账号; false: 非同一账号
     */
    boolean isSameAccount(String accountId);

    void setUserInfo(String uid, String sid, String userName, String remoteIconUrl);

    boolean loadFromJson(String json);

    String getDisplayName();

    String getAvatarUrl();

}
