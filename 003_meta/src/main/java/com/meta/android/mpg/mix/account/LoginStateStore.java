/*
 * Keeps the logged-in account's state in key-value preferences. The current AccountInfo is stored
 * as JSON under one fixed key. Per-account values (game token, new-user flags, phone-bound flag,
 * login type) are stored under a fixed prefix joined with the uuid, and login state under a prefix
 * joined with the phone number. One lazily created shared instance serves all callers:
 * AccountManager reads the game token in loginByToken, clears it in removeAccount and saves
 * accounts through saveAccountInfo. saveAccountInfo notifies listeners on the calling thread, then
 * queues the JSON write, plus an AccountDao row when database sync is on, on the disk IO executor.
 */
package com.meta.android.mpg.mix.account;

import android.app.Application;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.accountdb.AccountDao;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.util3.InstallationId;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.common.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 登录状态存储
 */
public class LoginStateStore {

    private static LoginStateStore instance;

    /**
     * Being a set, a listener added twice is registered once, and the notification order is not
     * the order of registration.
     */
    private final Set<AccountInfoListener> listeners = new HashSet<>();

    public static LoginStateStore getInstance() {
        if (instance == null) {
            instance = new LoginStateStore();
        }
        return instance;
    }

    private void notifyListeners(AccountInfo info) {
        for (AccountInfoListener listener : listeners) {
            listener.onAccountInfoChanged(info);
        }
    }

    /**
     * Inserts or updates the database row for this uuid. An existing row is reused so its counter
     * keeps growing; otherwise a fresh row is built. The session id goes into the row's token
     * field.
     */
    private void saveAccountToDb(AccountInfo info) {
        AccountDao dao = AccountDao.getInstance(AppContext.getApplication());
        AccountInfo2 info2 = AccountDao.getInstance(AppContext.getApplication()).findAccountByUuid(info.uuid);
        if (info2 == null) {
            info2 = new AccountInfo2();

        }
        info2.uuid = info.uuid;
        info2.token = info.sessionId;
        info2.nickName = info.nickname;
        // Incremented on every save, so a uuid saved three times ends three above the new row's
        // starting value.
        info2.number++;
        info2.avatar = info.avatar;
        dao.insertAccount(info2);
    }

    public void addListener(AccountInfoListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountInfoListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Parses the saved JSON on each call. With no Application or nothing saved, it returns a new
     * empty AccountInfo instead of null.
     */
    public AccountInfo getAccountInfo() {
        AccountInfo info = new AccountInfo();

        Application app = AppContext.getApplication();
        if (app != null) {
            String json = PrefsUtil.getString2(app, "meta_account_info", null);
            if (json != null) {
                info = JsonUtils.fromJson(json, AccountInfo.class);
            }
        }
        return info;
    }

    /**
     * A token that StringUtils.isEmpty rejects is not written, so the token already saved under
     * this key stays in place.
     */
    void saveGameToken(String key, String gameToken) {
        if (!StringUtils.isEmpty(gameToken)) {
            PrefsUtil.putString2(AppContext.getApplication(), "meta_game_token_" + key, gameToken);
        }
    }

    /**
     * Null when no token was saved for this uuid or clearGameToken removed it.
     */
    public String getGameToken(String uuid) {
        return PrefsUtil.getString2(AppContext.getApplication(), "meta_game_token_" + uuid, null);
    }

    public void clearGameToken(String uuid) {
        PrefsUtil.remove2(AppContext.getApplication(), "meta_game_token_" + uuid);
    }

    void saveAccountInfo(AccountInfo info) {
        Application app = AppContext.getApplication();
        // With a null info or no Application, nothing is stored and no listener is called.
        if (info != null && app != null) {
            // Listeners hear about the change before it is written. A getAccountInfo call made
            // inside the callback can still return the previous value; the phone-bound flag is
            // stored first, so isPhoneBound already answers for this account.
            PrefsUtil.putBoolean2(app, "meta_phone_bound_" + info.uuid, info.bindPhone);
            notifyListeners(info);
            // Both writes happen later on the disk IO executor, so a getAccountInfo call right
            // after this method returns may still see the previous account.
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    PrefsUtil.putString2(app, "meta_account_info", JsonUtils.toJson(info));

                    //启用数据库同步时同时写入本地数据库
                    if (SdkLocator.getInstance().isDbSyncEnabled()) {
                        saveAccountToDb(info);
                    }
                }
            });
        }
    }

    /**
     * Only the current-account entry is overwritten. Per-uuid keys and any database row are left
     * as they are.
     */
    public void clearAccountInfo() {
        if (AppContext.getApplication() != null) {
            PrefsUtil.putString2(AppContext.getApplication(), "meta_account_info", null);
        }
    }

    public String getUserPhone() {
        return PrefsUtil.getString2(AppContext.getApplication(), "meta_user_phone", "");
    }

    void saveUserPhone(String phone) {
        PrefsUtil.putString2(AppContext.getApplication(), "meta_user_phone", phone);
    }

    void saveNewUser(String uuid, boolean isNewUser) {
        PrefsUtil.putBoolean2(AppContext.getApplication(), "meta_new_user_" + uuid, isNewUser);
    }

    public boolean isNewUser(String uuid) {
        return PrefsUtil.getBoolean2(AppContext.getApplication(), "meta_new_user_" + uuid, false);
    }

    public void saveNewEffectiveUser(String uuid, int newEffectiveUser) {
        PrefsUtil.putInt2(AppContext.getApplication(), "meta_new_effective_user_" + uuid, newEffectiveUser);
    }

    /**
     * Returns -1 when nothing was saved for this uuid, which keeps it apart from a stored 0.
     */
    public int getNewEffectiveUser(String uuid) {
        return PrefsUtil.getInt2(AppContext.getApplication(), "meta_new_effective_user_" + uuid, -1);
    }

    public String getDeviceId() {
        return InstallationId.getInstallationId(AppContext.getApplication());
    }

    /**
     * Whether the last saved info of this uuid had a bound phone.
     */
    public boolean isPhoneBound(String uuid) {
        return PrefsUtil.getBoolean2(AppContext.getApplication(), "meta_phone_bound_" + uuid, false);
    }

    /**
     * 0 means no type has been saved for this uuid.
     */
    public int getLoginType(String uuid) {
        return PrefsUtil.getInt2(AppContext.getApplication(), "meta_login_type_" + uuid, 0);
    }

    public void setLoginType(String uuid, int loginType) {
        PrefsUtil.putInt2(AppContext.getApplication(), "meta_login_type_" + uuid, loginType);
    }

    /**
     * 0 means no state has been saved for this phone number.
     */
    public int getStoredState(String phone) {
        return PrefsUtil.getInt2(AppContext.getApplication(), "meta_login_state_" + phone, 0);
    }

    public void saveState(String phone, int state) {
        PrefsUtil.putInt2(AppContext.getApplication(), "meta_login_state_" + phone, state);
    }

    public interface AccountInfoListener {
        void onAccountInfoChanged(AccountInfo account);
    }
}
