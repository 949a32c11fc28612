/*
 * Sends account requests to fixed, prefixed endpoints through the shared HttpClient singleton.
 * These cover phone and SMS login, verification codes, registration, password login and reset,
 * bind lookups, SSO check, playtime sync and member info. Each method builds a fresh body map,
 * plus a header map for checkAccount, and hands it to HttpClient. Most methods wrap the caller's
 * ApiCallback in an anonymous JsonResponseParser that forwards failures and successes unchanged
 * and drops them when the callback is null. Passwords are encrypted with a public key before being
 * put in a body; if that throws, the caller gets -1001 and nothing is posted.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.BindInfo;
import com.meta.android.mpg.account.internal.data.model.EncodedKeys;
import com.meta.android.mpg.account.internal.data.model.MemberInfo;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.account.internal.data.model.SmsCodeResult;
import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.http.JsonResponseParser;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.CryptoUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields; every path is a static constant built once through PrefixHelper at
 * class load, so instances are interchangeable and each call builds its own maps.
 */
public class AccountApiImpl implements AccountApi {

    /**
     * 【手机号验证码登录】接口
     */
    private static final String phoneLoginPath = PrefixHelper.withPrefix("combine/auth/v2/phone/login");
    /**
     * 【获取登录验证码】接口
     */
    private static final String smsPhoneLoginPath = PrefixHelper.withPrefix("combine/auth/v2/sms/phone/login");
    /**
     * 【检查用户信息】接口
     */
    private static final String accountCheckPath = PrefixHelper.withPrefix("combine/auth/v2/account/check");
    /**
     * 【新用户注册】接口
     */
    private static final String accountRegisterPath = PrefixHelper.withPrefix("combine/auth/v2/account/register");
    /**
     * 【账号登录】接口
     */
    private static final String accountLoginPath = PrefixHelper.withPrefix("combine/auth/v2/account/login");
    /**
     * 【获取用户绑定的手机号】接口
     */
    private static final String phoneBindInfoPath = PrefixHelper.withPrefix("combine/auth/v2/phone/bind/info");
    /**
     * 【手机号验证码绑定】接口
     */
    private static final String smsPhoneBindPath = PrefixHelper.withPrefix("combine/auth/v2/sms/phone/bind");
    /**
     * 【忘记密码：获取验证码】接口
     */
    private static final String smsPwdForgetEncryptPath = PrefixHelper.withPrefix("combine/auth/v2/sms/pwd/forget/encrypt");
    /**
     * 【忘记密码：校验手机号验证码】接口
     */
    private static final String pwdForgetPhoneCheckEncryptPath = PrefixHelper.withPrefix("combine/auth/v2/pwd/forget/phone/check/encrypt");
    /**
     * 【重置密码】接口
     */
    private static final String accountPwdSetPath = PrefixHelper.withPrefix("combine/auth/v2/account/pwd/set");
    /**
     * 【获取用户登录账号】接口
     */
    private static final String accountGeneratePath = PrefixHelper.withPrefix("combine/auth/v2/account/generate");
    /**
     * 【检查是否手机号】接口
     */
    private static final String accountPhoneCheckEncryptPath = PrefixHelper.withPrefix("combine/auth/v2/account/phone/check/encrypt");
    /**
     * 【sso免密登录】接口
     */
    private static final String accountSsoCheckPath = PrefixHelper.withPrefix("combine/auth/v2/account/sso/check");
    /**
     * 【同步游戏时长】接口
     */
    private static final String playtimeSyncPath = PrefixHelper.withPrefix("combine/player/v1/playtime/sync");

    /**
     * 【获取用户详细信息】接口
     */
    private static final String memberInfosPath = PrefixHelper.withPrefix("member/v2/member/infos");

    @Override
    public void phoneLogin(String phone, String phoneCode, ApiCallback<ApiResponse<MetaAccount>> callback) {
        // Rejects null, empty or whitespace-only input before any request. For example, a phone of
        // "  " trims to empty, so the callback gets -1002 and nothing is posted; with a null
        // callback the method just returns.
        if (phone == null || phone.trim().isEmpty() || phoneCode == null || phoneCode.trim().isEmpty()) {
            if (callback != null) {
                callback.onFailure(-1002, "手机号或验证码不能为空");
            }
            return;
        }
        // The values go out untrimmed; the trim above only decides whether they count as empty.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("phoneCode", phoneCode);
        // The anonymous parser adapts the JsonResponseParser the client takes to the caller's
        // ApiCallback, passing codes, messages and responses through unchanged.
        HttpClient.getInstance().postText(phoneLoginPath, null, body, new JsonResponseParser<ApiResponse<MetaAccount>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                // The callback is optional here and in every other adapter like this one; a null
                // callback means the result is silently dropped.
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<MetaAccount> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void sendVerifyCode(VerifyCodeType codeType, String phoneNumber,
                               ApiCallback<ApiResponse<Boolean>> callback) {
        Map<String, Object> body = new HashMap<>();
        String url;
        // The code type picks both the endpoint and the body key; a null codeType makes the switch
        // throw NullPointerException before any request.
        switch (codeType) {
            case LOGIN:
                url = smsPhoneLoginPath;
                body.put("phoneNumber", phoneNumber);
                break;

            case BIND_PHONE:
                url = smsPhoneBindPath;
                body.put("phoneNumber", phoneNumber);
                break;

            case FORGET_PASSWORD:
                url = smsPwdForgetEncryptPath;
                // The argument is sent unchanged under phoneNumberEncrypt, so for this type the
                // caller must pass the value in the form that key expects; nothing is encrypted
                // here.
                body.put("phoneNumberEncrypt", phoneNumber);
                break;

            // Any other type posts to the login endpoint with an empty body, because this branch
            // adds no phone number.
            default:
                url = smsPhoneLoginPath;
                break;
        }

        HttpClient.getInstance().postText(url, null, body, new JsonResponseParser<ApiResponse<Boolean>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void checkAccount(String uuid, String sessionId, String token, ApiCallback<ApiResponse<MetaAccount>> callback) {
        Map<String, String> header = new HashMap<>();
        // uuid is always sent, and exactly one credential header follows it, chosen by the
        // SDK-wide token check at call time.
        header.put("uuid", uuid);
        // When SdkConfig reports the token valid, it goes out as Authorization and sessionId is
        // ignored; otherwise only sessionId is sent and token is ignored.
        if (SdkConfig.getInstance().isTokenValid()) {
            header.put("Authorization", token);
        } else {
            header.put("sessionId", sessionId);
        }
        // Everything this check needs travels in the headers, so the body is an empty map.
        Map<String, Object> body = new HashMap<>();
        HttpClient.getInstance().postText(accountCheckPath, header, body, new JsonResponseParser<ApiResponse<MetaAccount>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<MetaAccount> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void register(String account, String signCode, String password,
                         JsonResponseParser<ApiResponse<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("userNumber", account);
        body.put("userNumberToken", signCode);
        // Encryption runs before the request, so only the encrypted form enters the body. If it
        // throws, the error is logged, the callback gets -1001 and no request is made.
        try {
            body.put("passwordEncrypt", CryptoUtils.encrypt(EncodedKeys.PUBLIC_KEY, password));
        } catch (Exception e) {
            LogUtils.e("AccountApiImpl", "密码加密失败", e);
            if (callback != null) {
                callback.onFailure(-1001, "内部异常：（-1001）");
            }
            return;
        }
        // The caller's parser goes straight to the client with no null guard or adapter, unlike
        // the ApiCallback-based methods.
        HttpClient.getInstance().postText(accountRegisterPath, null, body, callback);
    }

    @Override
    public void accountLogin(String account, String password,
                             JsonResponseParser<ApiResponse<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        try {
            // This is the same encrypt-or-fail step as register: a failure yields -1001 and
            // returns before any request.
            body.put("passwordEncrypt", CryptoUtils.encrypt(EncodedKeys.PUBLIC_KEY, password));
        } catch (Exception e) {
            LogUtils.e("AccountApiImpl", "密码加密失败", e);
            if (callback != null) {
                callback.onFailure(-1001, "内部异常：（-1001）");
            }
            return;
        }
        // Login is by the account string alone, with the parser passed through directly as in
        // register.
        HttpClient.getInstance().postText(accountLoginPath, null, body, callback);
    }

    @Override
    public void getPhoneBindInfo(String phone, String phoneCode, ApiCallback<ApiResponse<MetaAccount>> callback) {
        // Unlike phoneLogin, no empty-value check is made here; phone and code are posted as
        // given.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("phoneCode", phoneCode);
        HttpClient.getInstance().postText(phoneBindInfoPath, null, body, new JsonResponseParser<ApiResponse<MetaAccount>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<MetaAccount> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void checkPwdForgetPhone(String phoneEncrypt, String phoneCode,
                                    ApiCallback<ApiResponse<SmsCodeResult>> callback) {
        Map<String, Object> body = new HashMap<>();
        // The phone is taken already in the encrypted-field form and sent under phoneEncrypt with
        // the code, without any change here.
        body.put("phoneEncrypt", phoneEncrypt);
        body.put("phoneCode", phoneCode);
        HttpClient.getInstance().postText(pwdForgetPhoneCheckEncryptPath, null, body,
                new JsonResponseParser<ApiResponse<SmsCodeResult>>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFailure(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<SmsCodeResult> response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
    }

    @Override
    public void setPassword(String account, String password, String signCode,
                            ApiCallback<ApiResponse<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        // The password is encrypted before signCode is added, so if encryption fails the callback
        // gets -1001 and no partial body is ever sent.
        try {
            body.put("passwordEncrypt", CryptoUtils.encrypt(EncodedKeys.PUBLIC_KEY, password));
        } catch (Exception e) {
            LogUtils.e("AccountApiImpl", "密码加密失败", e);
            if (callback != null) {
                callback.onFailure(-1001, "内部异常：（-1001）");
            }
            return;
        }
        body.put("signCode", signCode);
        HttpClient.getInstance().postText(accountPwdSetPath, null, body, new JsonResponseParser<ApiResponse<MetaAccount>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<MetaAccount> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void generateAccount(JsonResponseParser<ApiResponse<UserNumber>> callback) {
        Map<String, Object> body = new HashMap<>();
        // The current time in milliseconds is the only field, so calls made in different
        // milliseconds send different bodies, for example 1000 and then 1001.
        body.put("nonce", System.currentTimeMillis());
        HttpClient.getInstance().postText(accountGeneratePath, null, body, callback);
    }

    @Override
    public void checkPhone(String account, ApiCallback<ApiResponse<BindInfo>> callback) {
        Map<String, Object> body = new HashMap<>();
        // A single account string is sent; the BindInfo result is forwarded through the usual
        // null-guarding adapter.
        body.put("account", account);
        HttpClient.getInstance().postText(accountPhoneCheckEncryptPath, null, body,
                new JsonResponseParser<ApiResponse<BindInfo>>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFailure(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<BindInfo> response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
    }

    @Override
    public void syncPlaytime() {
        // No header, body or callback is passed, so nothing in this class sees the outcome of the
        // sync.
        HttpClient.getInstance().postSync(playtimeSyncPath, null, null);
    }

    /**
     * sso免密登录接口，使用authToken校验
     */
    @Override
    public void checkSso(String authToken, ApiCallback<ApiResponse<MetaAccount>> callback) {
        Map<String, Object> body = new HashMap<>();
        // The auth token goes in the body, not in the Authorization header that checkAccount uses.
        body.put("authToken", authToken);
        HttpClient.getInstance().postText(accountSsoCheckPath, null, body, new JsonResponseParser<ApiResponse<MetaAccount>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<MetaAccount> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void getMemberInfos(int[] type, ApiCallback<ApiResponse<List<MemberInfo>>> callback) {
        Map<String, Object> body = new HashMap<>();
        // The int array is stored as-is under types and sent with postJson instead of postText,
        // with no header argument.
        body.put("types", type);
        // The caller's ApiCallback is handed to the client directly, without the null-guarding
        // adapter the other ApiCallback methods use.
        HttpClient.getInstance().postJson(memberInfosPath,  body, callback);
    }


}
