/*
 * Plain Serializable holder for the current user's identity and account flags, kept in public
 * mutable fields; the defaults describe a guest with no real-name check and no bound phone.
 */
package com.meta.android.mpg.account.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String uid = "";
    public String sid = "";
    public String userName = "";
    public String userIcon = "";
    /**
     * 是否是游客。
     */
    public boolean isGuest = true;

    /**
     * 是否是实名
     */
    public boolean isRealName = false;

    /**
     * 是否已经绑定手机号
     */
    public boolean bindPhone = false;

    /**
     * 实名认证返回数据中的age
     */
    public int age = 0;

    public UserInfo() {
    }

    /**
     * Sets only the four identity strings; isGuest, isRealName, bindPhone and age keep their
     * defaults.
     */
    public UserInfo(String uid, String sid, String userName, String userIcon) {
        this.uid = uid;
        this.sid = sid;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    @Override
    public String toString() {
        // The label reads MetaUserInfo, and isGuest, isRealName and age are left out.
        return "MetaUserInfo{" +
                "uid='" + uid + '\'' +
                ", sid='" + sid + '\'' +
                ", userName='" + userName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", bindPhone='" + bindPhone + '\'' +
                '}';
    }
}
