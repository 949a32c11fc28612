/*
 * Caches the player's member info and refreshes it when the app comes back to the foreground after
 * going to the background. The single instance registers its foreground listener when created.
 * Each successful fetch is kept in memory, saved for the current uuid through MemberInfoSaver, and
 * passed to the optional callback.
 */
package com.meta.android.mpg.mix.user;

import com.meta.android.mpg.account.internal.data.model.MemberInfo;
import com.meta.android.mpg.mix.accountdb.MemberInfoSaver;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * 玩家信息管理
 */
public class AccountStore {

    private final com.meta.android.mpg.mix.account.AccountManager repository = com.meta.android.mpg.mix.account.AccountManager.getInstance();
    private MemberInfo cachedUserInfo;
    /**
     * Set when the app goes to the background and cleared on the next foreground, so each
     * background-to-foreground cycle refreshes at most once.
     */
    private boolean needsRefresh = false;

    private AccountStore() {
        // The listener field is initialised before this body runs, so it is non-null here.
        AppForegroundMonitor.getInstance().addListener(foregroundListener);
    }

    private static class InstanceHolder {
        private static final AccountStore instance = new AccountStore();
    }

    public static AccountStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取玩家信息
     */
    public void fetchMemberInfo(DataCallback<MemberInfo> callback) {
        repository.getGameAccounts(new DataCallback<MemberInfo>() {
            @Override
            public void onSuccess(MemberInfo userInfo) {
                // Only a success replaces the cache; a failure only reaches the callback.
                cachedUserInfo = userInfo;
                String uuid = AccountManager.getInstance().getUuid();
                if (uuid != null) {
                    MemberInfoSaver.save(uuid, userInfo);
                }
                if (callback != null) {
                    callback.onSuccess(userInfo);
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

    //程序回到前台，刷新账号信息
    private AppForegroundMonitor.ForegroundListener foregroundListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            if (needsRefresh) {
                needsRefresh = false;
                fetchMemberInfo(null);
                // Event 5003 is sent right after the fetch starts, without waiting for its result.
                EventCenter.getInstance().send(5003);
            }
        }

        @Override
        public void onBackground() {
            needsRefresh = true;

        }
    };

}
