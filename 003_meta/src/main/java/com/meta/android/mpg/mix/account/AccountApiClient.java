/*
 * Wraps the account, login, password, phone-binding, playtime and member-info server endpoints
 * behind the AccountApi interface. Each method builds a parameter map (and, for the account check,
 * a header map) and hands it to the shared HttpClient singleton with one of the fixed endpoint
 * URLs held in static fields. Results come back in one of two ways. Methods taking a
 * RequestCallback give it straight to HttpClient. Methods taking a ResultCallback wrap it in an
 * anonymous RequestCallback that forwards onFailure and onSuccess unchanged. No state is kept
 * between calls apart from the constant URLs.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.data.model.GeneratedAccount;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.util.EncryptUtil;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless client: every call creates its own maps, so one instance can be shared and called in
 * any order; sequencing (for example checking a forget-password code before setting a password) is
 * left to the caller.
 */
public class AccountApiClient implements AccountApi {

    //============================================= API路径 =================================================

    private static final String loginPhonePath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/phone/login");
    /**
     * Every endpoint URL is computed once, when the class is first initialized, so the string
     * buildUrl returns at that moment is what every later request uses.
     */
    private static final String smsPhoneLoginPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/sms/phone/login");
    private static final String accountCheckPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/check");
    private static final String accountRegisterPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/register");
    private static final String accountLoginPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/login");
    private static final String phoneBindInfoPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/phone/bind/info");
    private static final String smsPhoneBindPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/sms/phone/bind");
    private static final String forgetPwdSmsPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/sms/pwd/forget/encrypt");
    private static final String forgetPwdPhoneCheckPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/pwd/forget/phone/check/encrypt");
    private static final String accountPwdSetPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/pwd/set");
    private static final String accountGeneratePath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/generate");
    private static final String accountPhoneCheckPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/phone/check/encrypt");
    private static final String accountSsoCheckPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/auth/v2/account/sso/check");
    private static final String playtimeSyncPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("combine/player/v1/playtime/sync");
    //user
    private static final String memberInfosPath = com.meta.android.mpg.mix.config.UrlConfig.buildUrl("member/v2/member/infos");

    /**
     * 手机号免密码登录
     * */
    @Override
    public void loginWithPhone(String phone, String phoneCode, com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<AccountInfo>> callback) {
        // The phone number and SMS code travel as plain fields named phone and phoneCode; the
        // request sends no headers (null).
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCode", phoneCode);
        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(loginPhonePath, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>>() {
            @Override
            public void onFailure(int code, String desc) {
                // The wrapper tolerates a null ResultCallback: the response is simply dropped. The
                // same null check is repeated in every wrapped method below.
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<AccountInfo> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * 发送短信验证码
     *
     * */
    @Override
    public void sendVerifyCode(VerifyCodeType verifyCodeType, String phone, com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<Boolean>> callback) {
        // The login SMS path is the starting value, so any VerifyCodeType not matched by a case
        // below posts to the login SMS endpoint with an empty parameter map.
        String path = smsPhoneLoginPath;
        Map<String, Object> params = new HashMap<>();
        // Switching on an enum throws NullPointerException when verifyCodeType is null, before any
        // request is made.
        switch (verifyCodeType) {
            case LOGIN:
                path = smsPhoneLoginPath;
                params.put("phoneNumber", phone);
                break;
            case BIND_PHONE:
                path = smsPhoneBindPath;
                params.put("phoneNumber", phone);
                break;
            case FORGET_PASSWORD:
                path = forgetPwdSmsPath;
                // For the forget-password flow the phone value is placed under phoneNumberEncrypt
                // exactly as passed in; this method applies no encryption to it.
                params.put("phoneNumberEncrypt", phone);
                break;
        }

        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(path, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<Boolean>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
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

    /**
     * 账号校验
     * */
    @Override
    public void checkAccount(String uuid, String sessionId, String userId, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<AccountInfo>> callback) {
        // Only the account check sends custom headers: uuid always, plus exactly one identity
        // header chosen below.
        Map<String, String> headers = new HashMap<>();
        headers.put("uuid", uuid);
        // With token auth the userId argument is sent as the Authorization header; otherwise
        // sessionId goes in a sessionId header. For example, isTokenAuth() true with userId "abc"
        // yields headers {uuid, Authorization=abc} and no sessionId.
        if (com.meta.android.mpg.mix.auth.AuthManager.getInstance().isTokenAuth()) {
            headers.put("Authorization", userId);
        }else {
            headers.put("sessionId", sessionId);
        }
        // The body is an empty map, since the identity is carried entirely in the headers.
        Map<String, Object> params = new HashMap<>();
        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountCheckPath, headers, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<AccountInfo> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * 注册
     *
     * */
    @Override
    public void register(String smsTicket, String token, String pwd, final com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        // The smsTicket argument is sent under the key userNumber and token under userNumberToken.
        params.put("userNumber", smsTicket);
        params.put("userNumberToken", token);
        try {
            // The raw password is never put in the map; only the EncryptUtil result under
            // PASSWORD_KEY is sent as passwordEncrypt.
            params.put("passwordEncrypt", EncryptUtil.encrypt(com.meta.android.mpg.account.internal.data.model.EncryptKeys.PASSWORD_KEY, pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's RequestCallback goes directly to HttpClient, with no null-check wrapper as
        // in the ResultCallback-based methods.
        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountRegisterPath, null, params, callback);
    }

    /**
     * 账号密码登录
     *
     * */
    @Override
    public void loginWithAccount(String account, String password, final com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>> callback) {
        // Login sends the account identifier as given, next to the encrypted password.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("account", account);
        try {
            // Uses the same PASSWORD_KEY encryption as register and setPassword, so all three
            // endpoints receive the password in one format.
            parameters.put("passwordEncrypt", EncryptUtil.encrypt(com.meta.android.mpg.account.internal.data.model.EncryptKeys.PASSWORD_KEY, password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like register, the caller's RequestCallback is passed through unwrapped.
        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountLoginPath, null, parameters, callback);
    }

    /**
     * 短信绑定信息查询
     *
     * */
    @Override
    public void queryPhoneBindInfo(String phone, String sourceVerifyTicket, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<AccountInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The sourceVerifyTicket argument is sent under the key phoneCode, the same key
        // loginWithPhone uses for its SMS code.
        params.put("phoneCode", sourceVerifyTicket);
        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(phoneBindInfoPath, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<AccountInfo> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * 校验手机号验证码，用于重设密码
     *
     * */
    @Override
    public void checkForgetPasswordPhone(String phone, String phoneCode, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<com.meta.android.mpg.account.internal.data.model.ForgetPasswordTicket>> callback) {
        Map<String, Object> params = new HashMap<>();
        // The phone value goes under phoneEncrypt unchanged, and the SMS code under phoneCode. On
        // success the response carries a ForgetPasswordTicket for the caller to use afterwards.
        params.put("phoneEncrypt", phone);
        params.put("phoneCode", phoneCode);

        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(forgetPwdPhoneCheckPath, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<com.meta.android.mpg.account.internal.data.model.ForgetPasswordTicket>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<com.meta.android.mpg.account.internal.data.model.ForgetPasswordTicket> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * 设置密码
     *
     */
    @Override
    public void setPassword(String account, String newPassword, String signCode, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<AccountInfo>> callback) {
        // The account is sent as given; only the new password is encrypted before it enters the
        // map.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        try {
            params.put("passwordEncrypt", EncryptUtil.encrypt(com.meta.android.mpg.account.internal.data.model.EncryptKeys.PASSWORD_KEY, newPassword));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // signCode is added unchanged next to the encrypted password. Insertion order does not
        // matter, because a HashMap keeps no order.
        params.put("signCode", signCode);

        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountPwdSetPath, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<AccountInfo> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * 新用户账号
     *
     * */

    @Override
    public void generateAccount(final com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<GeneratedAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        // The current time in milliseconds is sent as nonce, so two generate requests made at
        // different milliseconds carry different bodies. The value is a long, boxed into the
        // Object map.
        params.put("nonce", System.currentTimeMillis());
        // The GeneratedAccount response reaches the caller's RequestCallback directly.
        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountGeneratePath, null, params, callback);
    }

    /**
     * 查看手机号是否已绑定
     */
    @Override
    public void checkAccountPhone(String account, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<com.meta.android.mpg.account.internal.data.model.PhoneBindState>> callback) {
        Map<String, Object> params = new HashMap<>();
        // Only the account identifier is sent; the reply is a PhoneBindState describing whether a
        // phone is bound.
        params.put("account", account);

        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountPhoneCheckPath, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<com.meta.android.mpg.account.internal.data.model.PhoneBindState>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<com.meta.android.mpg.account.internal.data.model.PhoneBindState> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }


    /**
     * 同步在线时长
     * */
    @Override
    public void syncPlaytime() {
        // Fire-and-forget: no headers, no body and no callback, so the caller gets no result and
        // no failure report.
        com.meta.android.mpg.mix.http.HttpClient.getInstance().postSilently(playtimeSyncPath, null, null);
    }

    /**
     * sso登陆
     *
     * */
    @Override
    public void loginWithSso(String authToken, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<AccountInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        // The SSO token is posted as authToken to the SSO check endpoint; the reply is an
        // AccountInfo, like the other login methods.
        params.put("authToken", authToken);

        com.meta.android.mpg.mix.http.HttpClient.getInstance().post(accountSsoCheckPath, null, params, new com.meta.android.mpg.mix.http.RequestCallback<ApiResponse<AccountInfo>>() {
            @Override
            public void onFailure(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(ApiResponse<AccountInfo> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * 查询用户信息
     */
    @Override
    public void queryMemberInfos(int[] bitWiseIds, final com.meta.android.mpg.mix.http.ResultCallback<ApiResponse<List<com.meta.android.mpg.account.internal.data.model.MemberInfo>>> callback) {
        final Map<String, Object> params = new HashMap<>();
        // The int array is stored as a single value under types. How it is encoded into the query
        // is up to HttpClient.get.
        params.put("types", bitWiseIds);
        // Unlike every other endpoint here, member info is fetched with GET, and the caller's
        // ResultCallback is passed to HttpClient directly rather than wrapped.
        com.meta.android.mpg.mix.http.HttpClient.getInstance().get(memberInfosPath, params, callback);
    }

}
