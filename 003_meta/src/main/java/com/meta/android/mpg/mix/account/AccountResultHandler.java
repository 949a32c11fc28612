/*
 * Turns a login or registration response into an AccountInfo for the DataCallback, storing what it
 * learns in LoginStateStore. onResult is the entry point: a null or unsuccessful response goes to
 * onFailure, and a successful one goes to handleResponse, which settles the phone number and
 * passes the data to handleAccount. handleAccount stores the game token, the new-user flag when
 * asked to, and the account info, then reports either success or device-limit failure 30091.
 * Results reach the caller only through onFailure or callback.onSuccess.
 */
package com.meta.android.mpg.mix.account;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * 登录、注册回调处理器
 */
public abstract class AccountResultHandler<T extends ApiResponse<MetaAccount>> {
    /**
     * Gets one result per response; when null, both success and failure are dropped.
     */
    protected final DataCallback<AccountInfo> callback;

    /**
     * When given at construction it wins; when empty, it is filled from the response's account
     * info so it can be saved.
     */
    protected String phoneNumber;
    /**
     * When true, handleAccount also records the server's new-user flag for the account's uuid.
     */
    protected boolean saveNewUser = false;
    /**
     * Fallback token, written into the response only when the response carries no game token.
     */
    protected String gameToken;

    public AccountResultHandler(DataCallback<AccountInfo> callback) {
        this.callback = callback;

    }

    public AccountResultHandler(DataCallback<AccountInfo> callback, String phoneNumber) {
        this.callback = callback;
        this.phoneNumber = phoneNumber;
    }

    public AccountResultHandler(DataCallback<AccountInfo> callback, boolean saveNewUser, String gameToken) {
        this.callback = callback;
        this.saveNewUser = saveNewUser;
        this.gameToken = gameToken;
    }

    /**
     * 处理登录、注册结果
     *
     * @param response 成功的响应
     */
    private void handleResponse(ApiResponse<MetaAccount> response) {
        MetaAccount metaAccount = response.data;
        if (TextUtils.isEmpty(phoneNumber)) {
            if (metaAccount != null
                    && metaAccount.myInfo != null
                    && !TextUtils.isEmpty(metaAccount.myInfo.phoneNumber)) {
                phoneNumber = metaAccount.myInfo.phoneNumber;
            }
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Saved before the data is checked, so the phone is kept even when the call then fails
            // for null data.
            LoginStateStore.getInstance().saveUserPhone(phoneNumber);
        }
        if (metaAccount != null) {
            handleAccount(metaAccount);
        } else {
            onFailure(-1, "内部异常,获取数据异常");
        }
    }

    private void handleAccount(MetaAccount metaAccount) {
        AccountInfo accountInfo = metaAccount.myInfo;
        if (accountInfo == null) {
            onFailure(-1, "内部异常,获取数据异常");
        } else {
            String uuid = accountInfo.uuid;
            if (metaAccount.gameToken == null) {
                metaAccount.gameToken = gameToken;
            }
            // Everything is stored before the device-limit check, so a 30091 failure still leaves
            // the token, new-user flag and account info saved.
            LoginStateStore.getInstance().saveGameToken(uuid, metaAccount.gameToken);
            if (saveNewUser) {
               LoginStateStore.getInstance().saveNewUser(uuid, metaAccount.gameNewUser);
            }
            LoginStateStore.getInstance().saveAccountInfo(accountInfo);
            if (metaAccount.isDeviceOverLimit()) {
                onFailure(30091, "设备登录该游戏账号过多");
            } else {
                if (callback != null) {
                    callback.onSuccess(accountInfo);
                }
            }
        }
    }

    /**
     * 默认返回 false
     */
    public boolean isDeviceLimited() {
        return false;
    }

    /**
     * Whether the caller still wants the result; always true here.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * 登录、注册结果
     *
     * @param response 数据
     */
    public void onResult(ApiResponse<MetaAccount> response) {
        // A null response counts as an internal failure with code -1 rather than throwing.
        if (response == null) {
            onFailure(-1, "内部异常");
            return;
        }
        if (response.isSuccess()) {
            handleResponse(response);
        } else {
            onFailure(response.code, response.message);
        }
    }

    /**
     * 请求失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    public void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
