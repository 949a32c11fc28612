/*
 * Holds the current player's account in memory: AccountInfo, auth token, SVIP status, device id
 * and the game uuid. Network work such as login, status checks, refresh and SVIP queries goes to
 * the account repository and SvipService. Two listeners keep the state current: EventCenter events
 * record the real-name result and handle token loss, and LoginStateStore changes replace the
 * account. On such a change the listener reloads the token, registers the request-header provider
 * and starts a member-info fetch in AccountStore. Several getters fall back to LoginStateStore
 * when their field is empty and cache what they read.
 */
package com.meta.android.mpg.mix.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.mix.svip.SvipService;
import com.meta.android.mpg.mix.accountdb.AccountDao;
import com.meta.android.mpg.mix.account.LoginStateStore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.mix.http.CommonParamsProvider;
import com.meta.android.mpg.mix.http.ParamsProvider;
import com.meta.android.mpg.mix.limit.LoginManagerProvider;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理器
 */
public class AccountManager {
    /**
     * It starts as an empty object, so reads like accountInfo.uuid work before any login. The
     * account listener, getAccount and logout replace it.
     */
    private AccountInfo accountInfo = new AccountInfo();
    private VipStatus vipStatus;
    private String extraInfo;
    private final SvipService svipService = new SvipService();
    private String deviceId;
    /**
     * null means not loaded yet; getToken fills it from LoginStateStore.
     */
    private String authToken;
    private String gameUuid;
    /**
     * This is the repository class that shares the name AccountManager but lives in the account
     * package; it does the server calls.
     */
    private final com.meta.android.mpg.mix.account.AccountManager accountRepository = com.meta.android.mpg.mix.account.AccountManager.getInstance();
    /**
     * 1001 marks the account as bound without an age. 1003 and 1101 read the age from a Bundle,
     * or without one do as 1001. 4001 always reports the invalid token, but clears it only while
     * SdkLocator is enabled.
     */
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(@NonNull Event event) {
            int code = event.getId();
            Object data = event.getData();
            switch (code) {
                case 1001:
                    setAdultStatus(true);
                    break;
                case 1003:
                case 1101:
                    if (data instanceof Bundle) {
                        setAgeFromBundle((Bundle) data);
                    } else {
                        setAdultStatus(true);
                    }
                    break;
                case 4001:
                    EventReporter.reportTokenInvalid();
                    if (SdkLocator.getInstance().isEnabled()) {
                        // The token is cleared first, then the push alias is synced through the
                        // manager from LoginManagerProvider.
                        clearToken();
                        LoginManagerProvider.getAccountManager().syncPushAlias(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private final ParamsProvider headerProvider = new ParamsProvider() {
        @Override
        public Map<String, String> getParams() {
            // The map is rebuilt on each request, so it follows the current account and token
            // validity. For example, when isTokenValid is false it holds only uuid and sessionId.
            Map<String, String> params = new HashMap<>();
            params.put("uuid", accountInfo == null ? "" : accountInfo.uuid);
            if (SdkConfig.getInstance().isTokenValid()) {
                params.put("Authorization", authToken);
            } else {
                params.put("sessionId", accountInfo == null ? "" : accountInfo.sessionId);
            }
            return params;
        }
    };

    private void setAgeFromBundle(Bundle bundle) {
        // getInt returns 0 when the key is absent, so a missing age counts as not bound with age
        // 0. Any positive age counts as bound, for example 12 gives bind true and age 12.
        int age = bundle.getInt("age");
        if (age > 0) {
            setAdultStatus(true, age);
        } else {
            setAdultStatus(false, 0);
        }
    }

    private static class InstanceHolder {
        public static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    private AccountManager() {
        // Field initialisers, including accountChangeListener declared further down, run before
        // this body, so both listeners are non-null here. The check and the remove-then-add each
        // stop a listener from being added twice.
        if (!EventCenter.getInstance().hasUniversalListener(eventListener)) {
            EventCenter.getInstance().addUniversalListener(eventListener);
        }
        LoginStateStore.getInstance().removeListener(accountChangeListener);
        LoginStateStore.getInstance().addListener(accountChangeListener);
    }

    private void setAdultStatus(boolean bind, int age) {
        accountInfo.bindIdCard = bind;
        // The age and bind flag are saved together through the repository, then the login type may
        // change.
        accountInfo.age = age;
        accountRepository.saveAccountInfo(accountInfo);
        syncPushAlias(bind);
    }

    private void setAdultStatus(boolean bind) {
        accountInfo.bindIdCard = bind;
        // Unlike the two-argument form, this keeps whatever age the account already has.
        accountRepository.saveAccountInfo(accountInfo);
        syncPushAlias(bind);
    }

    private void syncPushAlias(boolean bindIdCard) {
        if (!bindIdCard) {
            //未实名
            return;
        }
        String uuid = accountInfo.uuid;
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // Nothing changes unless the player is real-name bound and a uuid is known. For example,
        // stored type 0 with a bound phone becomes 1, and without a bound phone it becomes 2.
        int loginType = LoginStateStore.getInstance().getLoginType(uuid);
        // login types 1 and 2 are kept; any other type is replaced depending on the phone binding
        if (loginType != 1 && loginType != 2) {
            LoginStateStore.getInstance().setLoginType(uuid, isPhoneBound() ? 1 : 2);
        }
    }

    /**
     * When no account id is in memory, the object is replaced by the store's cached account, if any.
     * isLoggedIn checks the result for null.
     */
    public AccountInfo getAccount() {
        if (TextUtils.isEmpty(accountInfo.uuid)) {
            AccountInfo cached = LoginStateStore.getInstance().getAccountInfo();
            if (cached != null) {
                accountInfo = cached;
            }
        }
        return accountInfo;
    }

    public String getDeviceId() {
        // Once a non-empty id is read it is cached. An empty result is read again on the next
        // call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = LoginStateStore.getInstance().getDeviceId();
        }
        return deviceId;
    }

    public boolean isLoggedIn() {
        // The first getAccount call may swap in the cached account, so the later reads see it.
        return getAccount() != null && !TextUtils.isEmpty(getAccount().uuid)
                && !TextUtils.isEmpty(getAccount().sessionId);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getUuid() {
        // Unlike getAccount, this reads only memory, so it is empty until an account is set or
        // loaded.
        return accountInfo != null ? accountInfo.uuid : "";
    }

    public String getSessionId() {
        return accountInfo != null ? accountInfo.sessionId : "";
    }

    /**
     * The uuid last received from the platform app, or null before any.
     */
    public String getGameUuid() {
        return gameUuid;
    }

    public void onUuidReceived(String uuid) {
        this.gameUuid = uuid;
    }

    /**
     * Checks the given session with the server; on success the account becomes the current one.
     */
    public void checkAccountStatus(String uuid, String sessionId, String token, DataCallback<AccountInfo> callback) {
        accountRepository.checkAccountStatus(uuid, sessionId, token, callback);
    }

    public String getToken() {
        if (authToken == null) {
            // The store is read with the uuid in memory at the time. A null result is not cached,
            // so the store is read again next time.
            authToken = LoginStateStore.getInstance().getGameToken(accountInfo.uuid);
        }
        return authToken == null ? "" : authToken;
    }

    public void clearToken() {
        authToken = null;
        // The persisted token is cleared only when a uuid is known; the memory copy is always
        // dropped.
        if (!TextUtils.isEmpty(accountInfo.uuid)) {
            LoginStateStore.getInstance().clearGameToken(accountInfo.uuid);
        }
    }

    public boolean isAdult() {
        // bindIdCard is set by the EventCenter events handled above.
        return accountInfo != null && accountInfo.bindIdCard;
    }

    /**
     * 登录
     */
    public void login(String phone, String psd, DataCallback<AccountInfo> callback) {
        accountRepository.login(phone, psd, callback);
    }


    public void login(String phone, String sms, String authToken, DataCallback<AccountInfo> callback) {
        accountRepository.loginByPhone(phone, sms, authToken, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo vipStatus) {
                // The token passed in is kept only after the login succeeds, and only in memory;
                // it is not stored here.
                AccountManager.this.authToken = authToken;
                if (callback != null) {
                    callback.onSuccess(vipStatus);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public void fetchVipStatus(DataCallback<VipStatus> callback) {
        svipService.queryStatus(new DataCallback<VipStatus>() {
            @Override
            public void onSuccess(VipStatus vipStatus) {
                // Only a success replaces the cached status. A failure keeps the earlier value,
                // which may be null.
                AccountManager.this.vipStatus = vipStatus;
                if (callback != null) {
                    callback.onSuccess(vipStatus);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public VipStatus getUserInfo() {
        return vipStatus;
    }

    public boolean hasTimeRemaining() {
        // This is true when AccountDao reports at least one saved account row.
        return AccountDao.getInstance(AppContext.getContext()).countAccounts() > 0L;
    }

    public void refreshAccount() {
        // The current session id is refreshed with no callback, so the result is not observed
        // here.
        accountRepository.refreshAccount(getSessionId(), null);
    }

    public boolean isVerified() {
        // This is false until fetchVipStatus has succeeded, and false again after logout.
        return vipStatus != null && vipStatus.svip;
    }

    public void logout() {
        // An empty AccountInfo rather than null keeps accountInfo.uuid reads working after
        // logout.
        accountInfo = new AccountInfo();
        // The SVIP state was this player's: the next player's is queried afresh.
        vipStatus = null;
        authToken = null;
        // The persisted account is cleared too, so getAccount cannot load it back.
        LoginStateStore.getInstance().clearAccountInfo();
    }

    /**
     * The steps run in this order: replace the account, load the token for the new uuid, register
     * the header provider, and fetch member info for the new player.
     */
    private final LoginStateStore.AccountInfoListener accountChangeListener = new LoginStateStore.AccountInfoListener() {
        @Override
        public void onAccountInfoChanged(AccountInfo accountInfo) {
            LogUtils.i("account changed:", accountInfo.toString());
            AccountManager.this.accountInfo = accountInfo;
            authToken = LoginStateStore.getInstance().getGameToken(accountInfo.uuid);
            CommonParamsProvider.getInstance().addProvider(headerProvider);
            AccountStore.getInstance().fetchMemberInfo(null);
        }
    };

    public boolean isPhoneBound() {
        if (!StringUtils.isEmpty(getAccount().uuid)) {
            // Calling getAccount first means a cached account is loaded before the phone binding
            // is checked.
            return LoginStateStore.getInstance().isPhoneBound(accountInfo.uuid);
        }
        return false;
    }

    public int getLoginType() {
        if (!StringUtils.isEmpty(getAccount().uuid)) {
            return LoginStateStore.getInstance().getLoginType(getAccount().uuid);
        }
        // 0 is returned when no uuid is known, whether in memory or in the store.
        return 0;
    }
}
