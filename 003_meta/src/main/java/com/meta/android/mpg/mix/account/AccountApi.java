package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.BindInfo;
import com.meta.android.mpg.account.internal.data.model.BindResult;
import com.meta.android.mpg.account.internal.data.model.GameAccount;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.JsonResponseParser;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.List;

/**
 * 账号相关接口
 */
public interface AccountApi {

    /**
     * @see AccountApiImpl#login
     */
    void login(String username, String password, ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#sendVerifyCode
     */
    void sendVerifyCode(VerifyCodeType codeType, String phoneNumber, ApiCallback<ApiResponse<Boolean>> callback);

    /**
     * @see AccountApiImpl#loginByPhone
     */
    void loginByPhone(String phoneNumber, String code, String gameToken,
                      ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#loginByPhone
     */
    void loginByPhone(String phoneNumber, String code, String gameToken,
                      JsonResponseParser<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#loginByAccount
     */
    void loginByAccount(String uuid, String gameToken,
                        JsonResponseParser<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#register
     */
    void register(String username, String password, ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#bindAccount
     */
    void bindAccount(String phoneNumber, String code, ApiCallback<ApiResponse<BindResult>> callback);

    /**
     * @see AccountApiImpl#setPassword
     */
    void setPassword(String gameToken, String phoneNumber, String password,
                     ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#getUserNumber
     */
    void getUserNumber(JsonResponseParser<ApiResponse<UserNumber>> callback);

    /**
     * @see AccountApiImpl#getBindInfo
     */
    void getBindInfo(String gameToken, ApiCallback<ApiResponse<BindInfo>> callback);

    /**
     * @see AccountApiImpl#logout
     */
    void logout();

    /**
     * @see AccountApiImpl#refreshAccount
     */
    void refreshAccount(String sessionId, ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * 获取游戏账号信息
     */
    void getGameAccounts(int[] gameAccountType, ApiCallback<ApiResponse<List<GameAccount>>> callback);
}
