/*
 * Account profile filled by Gson, with two conversions. toUserInfo copies a subset of fields into
 * the public UserInfo model. toMap builds a loosely typed map that carries both the UserInfo-style
 * keys and the raw field names. uuid and sessionId default to empty strings, so a JSON body that
 * omits them leaves them empty, while the other strings stay null.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.meta.android.mpg.account.model.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AccountInfo {

    @SerializedName("uuid")
    public String uuid = "";

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("isGuest")
    public boolean isGuest;

    @SerializedName("bindIdCard")
    public boolean bindIdCard;

    @SerializedName("sessionId")
    public String sessionId = "";

    @SerializedName("age")
    public int age;

    @SerializedName("bindPhone")
    public boolean bindPhone;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("account")
    public String account;

    @SerializedName("metaNumber")
    public String metaNumber;

    /**
     * Prints uuid, nickname, avatar, isGuest, bindIdCard, sessionId, bindPhone and account; it
     * omits age, phoneNumber and metaNumber.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isGuest=" + isGuest +
                ", bindIdCard=" + bindIdCard +
                ", sessionId=" + sessionId +
                ", bindPhone=" + bindPhone +
                ", account=" + account +
                '}';
    }

    /**
     * Renames fields on the way: uuid becomes uid, nickname becomes userName, avatar becomes
     * userIcon, sessionId becomes sid, and bindIdCard becomes isRealName. phoneNumber, account and
     * metaNumber are not carried over.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = uuid;
        userInfo.userName = nickname;
        userInfo.userIcon = avatar;
        userInfo.isGuest = isGuest;
        userInfo.sid = sessionId;
        userInfo.isRealName = bindIdCard;
        userInfo.age = age;
        userInfo.bindPhone = bindPhone;
        return userInfo;
    }

    /**
     * bindIdCard is stored under both isRealName and bindIdCard. Avatar and nickname appear both
     * under their own names and under userIcon and userName. HashMap accepts null values, so a
     * missing nickname or metaNumber is stored as a null entry instead of being left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uuid);
        map.put("userName", nickname);
        map.put("userIcon", avatar);
        map.put("isGuest", isGuest);
        map.put("sid", sessionId);
        map.put("isRealName", bindIdCard);
        map.put("bindIdCard", bindIdCard);
        map.put("age", age);
        map.put("bindPhone", bindPhone);
        map.put("avatar", avatar);
        map.put("metaNumber", metaNumber);
        map.put("nickname", nickname); //昵称
        return map;
    }
}
