/*
 * Holds a user's account profile read from JSON under the Gson key names shown. It converts that
 * profile into the public UserInfo model or into a string-keyed map for callers that look values
 * up by name.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.meta.android.mpg.account.model.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * When built with new, uuid and sessionId start as empty strings, while the other strings start as
 * null until Gson fills them.
 */
public class AccountInfo {
    //uuid
    @SerializedName("uuid")
    public String uuid = "";
    //用户昵称
    @SerializedName("nickname")
    public String nickname;
    //ID
    @SerializedName("metaNumber")
    public String metaNumber;
    //头像
    @SerializedName("avatar")
    public String avatar;
    //是否是游客
    @SerializedName("isGuest")
    public boolean isGuest;
    //是否实名用户
    @SerializedName("bindIdCard")
    public boolean bindIdCard;
    //用户的会话id
    @SerializedName("sessionId")
    public String sessionId = "";
    //年龄
    @SerializedName("age")
    public int age;
    //是否绑定手机号
    @SerializedName("bindPhone")
    public boolean bindPhone;
    //绑定手机的号码
    @SerializedName("phoneNumber")
    public String phoneNumber;
    //当前登录的账号
    @SerializedName("account")
    public String account;
    //是否进行第三方账号登录
    @SerializedName("bindThird")
    public boolean bindThird;

    @Override
    public String toString() {
        // The label isRealName is printed for the bindIdCard value, so log text differs from the
        // JSON key.
        return "AccountInfo{" +
                "uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isGuest=" + isGuest +
                ", isRealName=" + bindIdCard +
                ", sessionId='" + sessionId + '\'' +
                ", age=" + age +
                ", bindPhone=" + bindPhone +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", account='" + account + '\'' +
                ", metaNumber='" + metaNumber + '\'' +
                ", bindThird=" + bindThird +
                '}';
    }

    /**
     * Only eight fields are copied. metaNumber, phoneNumber, account and bindThird are dropped, so
     * UserInfo callers never see them.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = this.uuid;
        userInfo.userName = this.nickname;
        userInfo.userIcon = this.avatar;
        userInfo.isGuest = this.isGuest;
        userInfo.sid = this.sessionId;
        userInfo.isRealName = this.bindIdCard;
        userInfo.age = this.age;
        userInfo.bindPhone = this.bindPhone;
        return userInfo;
    }
    /**
     * Several values appear under two keys so that both naming styles resolve: avatar as userIcon
     * and avatar, nickname as userName and nickname, and bindIdCard as isRealName and bindIdCard.
     * Booleans and age are boxed. phoneNumber, account and bindThird are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> mapInfo = new HashMap<>();
        mapInfo.put("uid", this.uuid);
        mapInfo.put("userName", this.nickname);
        mapInfo.put("userIcon", this.avatar);
        mapInfo.put("isGuest", this.isGuest);
        mapInfo.put("sid", this.sessionId);
        mapInfo.put("isRealName", this.bindIdCard);
        mapInfo.put("bindIdCard", this.bindIdCard);
        mapInfo.put("age", this.age);
        mapInfo.put("bindPhone", this.bindPhone);
        mapInfo.put("avatar", this.avatar);
        mapInfo.put("metaNumber", this.metaNumber);
        mapInfo.put("nickname", this.nickname);
        return mapInfo;
    }
}
