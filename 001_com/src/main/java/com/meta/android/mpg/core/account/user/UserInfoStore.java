/*
 * Holds the current account, shared across the process. It keeps uid, sid, name and icon in one
 * UserInfo, plus a phone string and a visitor flag. The UserInfo is read from preferences on the
 * first getUserInfo call and cached; setUserInfo, loadFromJson and saveSession replace it and
 * write it back. Phone is persisted by setPhone but is read back only as a side effect of loading
 * the UserInfo. The visitor flag lives only in memory. Logged in means both uid and sid are
 * non-empty.
 */
package com.meta.android.mpg.core.account.user;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.sdk.core.api.AccountSession;

import org.json.JSONObject;

public final class UserInfoStore implements AccountSession {
    private static class InstanceHolder {
        private static final UserInfoStore INSTANCE = new UserInfoStore();
    }

    public static UserInfoStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UserInfo userInfo;
    private String phone = "";
    private boolean visitor;


    // ------------------------------------------------------------------------- 本地缓存

    /**
     * 从 sp 中读取
     *
     * @param context 上下文对象
     * @return 用户信息
     */
    private UserInfo loadUserInfo(Context context) {
        // With no context this returns null, so getUserInfo leaves its field null and tries again
        // on the next call.
        if (context == null) {
            return null;
        }

        // A new object is returned even when nothing is stored; missing keys come back null, which
        // makes isLoggedIn false.
        UserInfo userInfo = new UserInfo();
        userInfo.uid = PrefsUtil.getString(context, "meta_uid", null);
        userInfo.sid = PrefsUtil.getString(context, "meta_sid", null);
        userInfo.userName = PrefsUtil.getString(context, "meta_user_name", null);
        userInfo.userIcon = PrefsUtil.getString(context, "meta_user_icon", null);
        // Loading also overwrites the in-memory phone, which may become null if no phone is
        // stored.
        this.phone = PrefsUtil.getString(context, "meta_user_phone", null);
        return userInfo;
    }

    /**
     * 保存到 sp
     *
     * @param context  上下文对象
     * @param userInfo 用户信息 实体类
     */
    private void saveUserInfo(Context context, UserInfo userInfo) {
        // The phone is not written here; setPhone persists it separately.
        if (userInfo == null || context == null) {
            return;
        }
        PrefsUtil.putString(context, "meta_uid", userInfo.uid);
        PrefsUtil.putString(context, "meta_sid", userInfo.sid);
        PrefsUtil.putString(context, "meta_user_name", userInfo.userName);
        PrefsUtil.putString(context, "meta_user_icon", userInfo.userIcon);

    }


    // ------------------------------------------------------------------------- SDK API

    @Override
    public UserInfo getUserInfo() {
        // Preferences are read only until a non-null UserInfo is cached; after that, the in-memory
        // value is what every getter uses.
        if (userInfo == null) {
            userInfo = loadUserInfo(AppInfo.getInstance().getContext());
        }
        return userInfo;
    }

    @Override
    public void setUserInfo(String uid, String sid, String userName, String remoteIconUrl) {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = uid;
        userInfo.sid = sid;
        userInfo.userName = userName;
        userInfo.userIcon = remoteIconUrl;
        // Memory is updated before persisting, so the new account takes effect even when there is
        // no context and the save is skipped.
        this.userInfo = userInfo;

        saveUserInfo(AppInfo.getInstance().getContext(), userInfo);
    }

    @Override
    public boolean loadFromJson(String json) {
        // Null or empty input returns false and leaves the current account untouched.
        if (TextUtils.isEmpty(json)) return false;

        try {
            JSONObject loginJson = new JSONObject(json);
            // getString throws when a key is absent, and the catch turns that into false. All four
            // keys must be present; for example, {"uid":"1","sid":"s"} fails because userName is
            // missing.
            String uid = loginJson.getString("uid");
            String sid = loginJson.getString("sid");
            String userName = loginJson.getString("userName");
            String userIcon = loginJson.getString("userIcon");
            // Only uid and sid must be non-empty; the name and icon may be empty strings.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) return false;
            setUserInfo(uid, sid, userName, userIcon);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;

        final Context context = AppInfo.getInstance().getContext();
        // The field is updated even when there is no context; only the write to preferences is
        // skipped.
        if (context == null) return;
        PrefsUtil.putString(context, "meta_user_phone", phone);
    }

    @Override
    public String getToken() {
        return getUserInfo().uid;
    }

    @Override
    public String getUsername() {
        return getUserInfo().sid;
    }

    @Override
    public String getPhone() {
        // Until getUserInfo has loaded from preferences, this returns the initial empty string
        // even if a phone was stored earlier.
        return this.phone;
    }

    @Override
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserInfo().uid) && !TextUtils.isEmpty(getUserInfo().sid);
    }

    @Override
    public String getDisplayName() {
        return getUserInfo().userName;
    }

    @Override
    public String getAvatarUrl() {
        return getUserInfo().userIcon;
    }

    @Override
    public String getSessionKey() {
        return getUserInfo().sid;
    }

    @Override
    public String getNickname() {
        return getDisplayName();
    }

    @Override
    public void saveSession(String accountId, String username, String nickname, String extraInfo) {
        // The parameters map by position: accountId to uid, username to sid, nickname to userName
        // and extraInfo to userIcon.
        setUserInfo(accountId, username, nickname, extraInfo);
    }

    @Override
    public boolean isSameAccount(String accountId) {
        // TextUtils.equals accepts nulls, so a null stored uid matches a null accountId.
        return TextUtils.equals(getUserInfo().uid, accountId);
    }

    /**
     * The last visitor check's answer: the player uses a guest account of the Meta app.
     */
    public boolean isVisitor() {
        return visitor;
    }

    /**
     * This setter is not persisted, so the flag resets to false when the process starts again.
     */
    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

}
