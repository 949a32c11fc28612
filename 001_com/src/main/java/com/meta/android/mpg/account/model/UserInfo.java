/*
 * Holds the identity of a logged-in player as four public strings, which can be written directly
 * as well as through the constructors.
 */
package com.meta.android.mpg.account.model;

import java.io.Serializable;

/**
 * 玩家登录成功后的用户信息
 */
public class UserInfo implements Serializable {

    /** 用户唯一标识 */
    public String uid;

    /** 玩家登录认证sid */
    public String sid;

    /** 用户昵称 */
    public String userName;

    /** 用户头像url */
    public String userIcon;

    /**
     * Starts every field as an empty string rather than null, so callers and toString get no null
     * until a field is set.
     */
    public UserInfo() {
        this.uid = "";
        this.sid = "";
        this.userName = "";
        this.userIcon = "";
    }

    public UserInfo(String uid, String sid, String userName, String userIcon) {
        this.uid = uid;
        this.sid = sid;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    @Override
    public String toString() {
        // The printed label reads "MetaUserInfo" although the class is UserInfo.
        return "MetaUserInfo{" +
                "uid='" + uid + '\'' +
                ", sid='" + sid + '\'' +
                ", userName='" + userName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                '}';
    }
}
