package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.BindInfo;
import com.meta.android.mpg.account.internal.data.model.MemberInfo;
import com.meta.android.mpg.account.internal.data.model.SmsCodeResult;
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
     * @see AccountApiImpl#accountLogin
     */
    void accountLogin(String account, String password, JsonResponseParser<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#sendVerifyCode
     */
    void sendVerifyCode(VerifyCodeType codeType, String phoneNumber, ApiCallback<ApiResponse<Boolean>> callback);

    /**
     * @see AccountApiImpl#phoneLogin
     */
    void phoneLogin(String phone, String phoneCode,
                      ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#getPhoneBindInfo
     */
    void getPhoneBindInfo(String phone, String phoneCode,
                      ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#checkSso
     */
    void checkSso(String authToken,
                        ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#register
     */
    void register(String account, String signCode, String password, JsonResponseParser<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#checkAccount
     */
    void checkAccount(String uuid, String sessionId, String token, ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#setPassword
     */
    void setPassword(String gameToken, String phoneNumber, String password,
                     ApiCallback<ApiResponse<MetaAccount>> callback);

    /**
     * @see AccountApiImpl#generateAccount
     */
    void generateAccount(JsonResponseParser<ApiResponse<UserNumber>> callback);

    /**
     * @see AccountApiImpl#checkPhone
     */
    void checkPhone(String account, ApiCallback<ApiResponse<BindInfo>> callback);

    /**
     * @see AccountApiImpl#syncPlaytime
     */
    void syncPlaytime();

    /**
     * @see AccountApiImpl#checkPwdForgetPhone
     */
    void checkPwdForgetPhone(String phoneEncrypt, String phoneCode, ApiCallback<ApiResponse<SmsCodeResult>> callback);

    /**
     * 获取游戏账号信息
     */
    void getMemberInfos(int[] type, ApiCallback<ApiResponse<List<MemberInfo>>> callback);
}
