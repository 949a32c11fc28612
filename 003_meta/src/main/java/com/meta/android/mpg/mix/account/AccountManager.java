package com.meta.android.mpg.mix.account;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.BindInfo;
import com.meta.android.mpg.account.internal.data.model.MemberInfo;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.account.internal.data.model.SmsCodeResult;
import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.mix.accountdb.AccountDao;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.JsonResponseParser;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

/**
 * 账号管理
 */
public class AccountManager extends ResponseDispatcher {
    /**
     * See {@link #getInstance()}
     */
    private static AccountManager instance;
    private final AccountApi accountApi;

    private AccountManager() {
        this.accountApi = new AccountApiImpl();
    }

    /**
     * 用于创建 AccountManager 实例
     * 返回 AccountManager 单例实例
     *
     * @return AccountManager
     */
    public static AccountManager getInstance() {
        // The instance is created lazily on the first call and reused after that. There is no
        // locking around the check.
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * 登录接口
     * 用于登录，调用 AccountApi 的 login 方法进行登录请求
     * 通过 AccountCallbackWrapper 将回调结果传递给外部
     *
     * @param username 用户名
     * @param password 登录密码
     * @param callback 回调结果
     */
    public void login(String username, String password, DataCallback<AccountInfo> callback) {
        accountApi.accountLogin(username, password, new AccountCallbackWrapper(callback, username));
    }

    /**
     * 发送验证码
     * 用于发送验证码，调用 AccountApi 的 sendVerifyCode 方法进行验证码发送请求
     * 通过 ApiCallback 将回调结果传递给外部
     *
     * @param codeType    验证码类型
     * @param phoneNumber 手机号码
     * @param callback    回调接口
     */
    public void sendVerifyCode(VerifyCodeType codeType, String phoneNumber, DataCallback<Boolean> callback) {
        accountApi.sendVerifyCode(codeType, phoneNumber, new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchFailure(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<Boolean> data) {
                // The whole response is forwarded without an isSuccess check here, unlike
                // getBindInfo.
                dispatchSuccess(callback, data);
            }
        });
    }

    /**
     * 登录
     * 用于通过手机验证码登录，调用 AccountApi 的 loginByPhone 方法进行登录请求
     * 通过 AccountCallbackWrapper 将回调结果传递给外部
     *
     * @param phoneNumber 手机号码
     * @param code        验证码
     * @param gameToken   游戏 Token
     * @param callback    回调接口
     */
    public void loginByPhone(String phoneNumber, String code, String gameToken,
                             DataCallback<AccountInfo> callback) {
        accountApi.phoneLogin(phoneNumber, code, new AccountCallbackWrapper(callback, true, gameToken));
    }

    /**
     * 绑定手机号码
     * 用于通过手机验证码绑定手机号码，调用 AccountApi 的 getPhoneBindInfo 方法进行绑定请求
     * 通过 SimpleCallbackWrapper 将回调结果传递给外部
     *
     * @param phoneNumber 手机号码
     * @param code        验证码
     * @param gameToken   游戏 Token
     * @param callback    回调接口
     */
    public void bindPhone(String phoneNumber, String code, String gameToken, DataCallback<AccountInfo> callback) {
        // The bind request carries the phone and its code; the session goes in the common headers.
        accountApi.getPhoneBindInfo(phoneNumber, code, new SimpleCallbackWrapper(callback));
    }

    /**
     * 账号登录
     * 调用 AccountApi 的 checkSso 方法进行登录请求
     * 通过 SimpleCallbackWrapper 将回调结果传递给外部
     *
     * @param uuid      用户ID
     * @param gameToken 游戏 Token
     * @param callback  回调接口
     */
    public void loginByAccount(String uuid, String gameToken, DataCallback<AccountInfo> callback) {
        accountApi.checkSso(gameToken, new SimpleCallbackWrapper(callback));
    }

    /**
     * 使用本地保存的 gameToken 登录
     *
     * @param uuid     用户ID，即 AccountInfo#uuid
     * @param password 会话ID，即 AccountInfo#sessionId
     * @param callback 回调结果
     */
    public void loginByToken(String uuid, String password, DataCallback<AccountInfo> callback) {
        // The token is null if none was ever saved for this uuid, or if removeAccount has cleared
        // it.
        String gameToken = LoginStateStore.getInstance().getGameToken(uuid);
        checkAccountStatus(uuid, password, gameToken, callback);
    }

    /**
     * 校验账号登录态
     *
     * @param uuid      用户ID
     * @param sessionId 会话ID
     * @param token     游戏 Token，token 模式下代替会话ID
     * @param callback  回调结果
     */
    public void checkAccountStatus(String uuid, String sessionId, String token, DataCallback<AccountInfo> callback) {
        accountApi.checkAccount(uuid, sessionId, token, new AccountCallbackWrapper(callback, false, token));
    }

    /**
     * 注册
     * 用于注册，调用 AccountApi 的 register 方法进行注册请求
     * 通过 AccountCallbackWrapper 将回调结果传递给外部
     *
     * @param username 用户名
     * @param signCode 用户名对应的 token
     * @param password 注册密码
     * @param callback 回调接口
     */
    public void register(String username, String signCode, String password, DataCallback<AccountInfo> callback) {
        accountApi.register(username, signCode, password, new AccountCallbackWrapper(callback, username));
    }

    /**
     * 校验忘记密码的手机验证码
     * 调用 AccountApi 的 checkPwdForgetPhone 方法，成功后返回重设密码所需的账号与凭证
     *
     * @param phoneNumber 加密后的手机号码
     * @param code        验证码
     * @param callback    回调接口
     */
    public void verifySmsCode(String phoneNumber, String code, DataCallback<SmsCodeResult> callback) {
        accountApi.checkPwdForgetPhone(phoneNumber, code, new ApiCallback<ApiResponse<SmsCodeResult>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchFailure(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<SmsCodeResult> data) {
                dispatchSuccess(callback, data);
            }
        });
    }

    /**
     * 设置新密码
     * 调用 AccountApi 的 setPassword 方法进行设置密码请求，成功后删除本地账号记录
     * 通过 ApiCallback 将回调结果传递给外部
     *
     * @param code        验证码
     * @param phoneNumber 手机号码
     * @param gameToken   游戏 Token
     * @param callback    回调接口
     */
    public void setPassword(String code, String phoneNumber, String gameToken, DataCallback<AccountInfo> callback) {
        accountApi.setPassword(code, phoneNumber, gameToken, new ApiCallback<ApiResponse<MetaAccount>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchFailure(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<MetaAccount> response) {
                // A success code with null data is still treated as a failure, with code -1.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        // The removal runs later on diskIO with no listener. The callback below
                        // can therefore fire before the local record and token are gone. myInfo is
                        // passed through as is and may be null.
                        removeAccount(response.data.uuid, null);
                        if (callback != null) {
                            callback.onSuccess(response.data.myInfo);
                        }
                    } else {
                        // This calls the onFailure of this anonymous callback, so the error still
                        // goes through dispatchFailure.
                        onFailure(-1, "内部异常,获取数据异常");
                    }
                } else {
                    dispatchFailure(callback, response.code, response.message);
                }
            }
        });
    }

    /**
     * 获取绑定信息
     * 用于通过账号获取绑定信息，调用 AccountApi 的 checkPhone 方法进行获取绑定信息请求
     * 通过 ApiCallback 将回调结果传递给外部
     *
     * @param gameToken 账号
     * @param callback  回调接口
     */
    public void getBindInfo(String gameToken, DataCallback<BindInfo> callback) {
        accountApi.checkPhone(gameToken, new ApiCallback<ApiResponse<BindInfo>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchFailure(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<BindInfo> response) {
                if (response.isSuccess()) {
                    dispatchSuccess(callback, response);
                } else {
                    dispatchFailure(callback, response.code, response.message);
                }
            }
        });
    }

    /**
     * 保存账号信息
     * 通过 LoginStateStore 进行状态存储和管理
     *
     * @param accountInfo 账号信息
     */
    public void saveAccountInfo(AccountInfo accountInfo) {
        // Listeners are notified on the caller's thread before the write is queued. See
        // LoginStateStore#saveAccountInfo.
        LoginStateStore.getInstance().saveAccountInfo(accountInfo);
    }

    /**
     * 获取用户编号
     * 用于获取用户编号，调用 AccountApi 的 getUserNumber 方法进行获取用户编号请求
     * 通过 JsonResponseParser 将回调结果传递给外部
     *
     * @param callback 回调接口
     */
    public void getUserNumber(DataCallback<UserNumber> callback) {
        accountApi.generateAccount(new JsonResponseParser<ApiResponse<UserNumber>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchFailure(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<UserNumber> data) {
                dispatchSuccess(callback, data);
            }
        });
    }

    /**
     * 刷新账号
     * 用于刷新账号，以会话ID校验当前账号，通过 loginByToken 进行刷新账号请求
     *
     * @param sessionId 会话ID，AccountInfo#sessionId
     * @param callback  回调接口
     */
    public void refreshAccount(String sessionId, DataCallback<AccountInfo> callback) {
        loginByToken(LoginStateStore.getInstance().getAccountInfo().uuid, sessionId, callback);
    }

    /**
     * 删除账号
     * 用于从数据库中删除账号并清除其 gameToken，调用 AppExecutors 的 diskIO 方法进行执行
     * 通过 AccountDao 的 delete 方法进行删除操作
     *
     * @param uuid     用户ID， AccountInfo#uuid
     * @param listener 删除回调接口
     */
    public void removeAccount(String uuid, RemoveCallback listener) {
        // The steps run in order on diskIO: database row, then token, then listener. The listener
        // is called on that executor thread. Saved account info and the stored phone number are
        // not touched.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                AccountDao.getInstance(AppContext.getApplication()).deleteAccount(uuid);
                LoginStateStore.getInstance().clearGameToken(uuid);

                if (listener != null) {
                    listener.onRemoved();
                }
            }
        });
    }

    /**
     * 获取会员信息
     *
     * @param callback 回调接口
     */
    public void getGameAccounts(DataCallback<MemberInfo> callback) {
        // Only account type 3 is requested. Just the first entry of the returned list is
        // delivered.
        int[] gameAccountType = {3};
        accountApi.getMemberInfos(gameAccountType, new ApiCallback<ApiResponse<List<MemberInfo>>>() {
            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(ApiResponse<List<MemberInfo>> response) {
                // A non-success response, null data and an empty list all end in the same -1
                // failure. Callbacks here are invoked directly, not through the dispatcher.
                if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(response.data.get(0));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, "获取会员信息失败");
                    }
                }
            }
        });
    }

    /**
     * 删除回调接口
     */
    public interface RemoveCallback {
        void onRemoved();
    }

    /**
     * Login entry points and account listeners. The overloads differ only in which options the caller
     * supplies; listeners added here are removed through removeAccountListener.
     */
    public interface LoginService {

        void login(Activity activity, int loginWay, boolean visible, LoginResultCallback callback);

        void login(Activity activity, boolean showSwitch, LoginResultCallback callback);

        void login(Activity activity, LoginResultCallback callback);

        void addAccountListener(AccountChangedListener listener);

        void removeAccountListener(AccountChangedListener listener);

        void notifyEvent(int eventType, String data);

        void syncPushAlias(boolean needAliaChange);

        void notifyLoginFail(int errorCode, String errorMsg);

        void logout(boolean isNotify);

        void onSandboxAccountChange(Activity activity, LoginResultCallback loginCallback);

        void switchAccount(Activity activity, int isLogin, boolean isNewLogin, LoginResultCallback loginCallback);
    }
}
