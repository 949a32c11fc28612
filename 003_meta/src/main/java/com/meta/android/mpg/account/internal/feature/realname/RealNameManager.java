/*
 * Performs real-name verification, status queries and the real-name dialog for RealNameApiImpl.
 * verify and query call RealNameRepository asynchronously and turn its callbacks into
 * RealNameResult objects. On success, each also writes the result as JSON under the same
 * preference key, and query reads that key back when the caller allows the cache. A successful
 * verify also refreshes user info and updates the in-memory AccountInfo from the ID card.
 * showDialog resolves an activity and opens RealNameDialog tagged as coming from the game; on a
 * successful result it broadcasts a real-name update before passing the result on.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.repository.RealNameRepository;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.IdCardUtils;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

public final class RealNameManager {

    private static final String TAG = "fa";
    private final RealNameRepository repository = new RealNameRepository();

    private static class Holder {
        private static final RealNameManager instance = new RealNameManager();
    }

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        return RealNameManager.Holder.instance;
    }

    /**
     * Marks the current account as having an ID card bound and takes its age from the card. A
     * negative age from IdCardUtils counts as unknown and keeps the previous age.
     */
    private void recordIdCard(String idCard) {
        AccountInfo accountInfo = AccountManager.getInstance().getAccount();
        accountInfo.bindIdCard = true;
        int age = IdCardUtils.getAge(idCard);
        if (age >= 0) {
            accountInfo.age = age;
        }
    }

    /**
     * Builds the result from the current account state, so recordIdCard must run first for the age
     * to reflect the new card.
     */
    private RealNameResult buildSuccessResult() {
        RealNameResult realNameResult = new RealNameResult(200, "real name authentication success");
        RealNameResult.AuthInfo authInfo=new RealNameResult.AuthInfo();
        authInfo.setVerifyStatus(1);
        authInfo.setUuid(AccountManager.getInstance().getUuid());
        authInfo.setAge(AccountManager.getInstance().getAccount().age);
        realNameResult.setData(authInfo);
        return realNameResult;
    }

    private void deliverResult(RealNameAuthenticationCallback cb, RealNameResult result) {
        if (cb != null) {
            cb.realNameAuthenticationResult(result);
        }
    }

    /**
     * Broadcasts only on success, but the callback receives every result, including a null one.
     */
    private void handleResult(RealNameResult result, RealNameAuthenticationCallback callback) {
        if (result != null) {
            if (result.isSuccess()) {
                RealNameNotifier.notifyRealNameUpdate();
            }
        }

        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    /**
     * verify real name info
     */
    public void verify(String idCard, String name, final RealNameAuthenticationCallback callback) {
        // The empty checks run before any network call, so blank input never reaches the
        // repository.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            deliverResult(callback,
                new RealNameResult(5, "params is null or blank"));
            return;
        }

        repository.verify(idCard, name, new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // On success the local account is updated and a success result is built from it
                // and delivered. Only then is that result cached, so the cache holds the same
                // result the caller saw.
                SdkManager.getApi().refreshUserInfo();
                //save id card
                recordIdCard(idCard);
                //build result
                RealNameResult result = buildSuccessResult();
                //deliver result
                deliverResult(callback, result);
                //save info
                PrefsUtil.putString2(AppContext.getContext(),
                    "key_info_prefix", JsonUtils.toJson(result));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.d(TAG, "code:" + code + ">>message" + msg);
                // Passes the repository's own code and message through unchanged, whereas query
                // replaces them with a fixed failure.
                deliverResult(callback, new RealNameResult(code, msg));
            }
        });
    }

    /**
     * query real name info ,if cache is available, it will return cache data
     */
    public void query(boolean useCache, final RealNameAuthenticationCallback callback) {
        // With useCache, any non-empty stored JSON is returned without a network call. The entry
        // is whatever the last successful verify or query wrote, and nothing here expires it.
        if (useCache) {
            String cache = PrefsUtil.getString2(AppContext.getContext(),
                "key_info_prefix", "");

            if (!TextUtils.isEmpty(cache)) {
                // The callback is used directly on this path, so callers that pass useCache must
                // supply one.
                callback.realNameAuthenticationResult(
                    JsonUtils.fromJson(cache, RealNameResult.class));
                return;
            }
        }

        //get remote data
        repository.queryInfo(new DataCallback<RealNameResult.AuthInfo>() {
            @Override
            public void onSuccess(RealNameResult.AuthInfo data) {
                // A null payload counts as a failure and is not cached.
                if (data != null) {
                    RealNameResult result = new RealNameResult(200, "real name info query success");
                    result.setData(data);
                    deliverResult(callback, result);
                    //save info
                    PrefsUtil.putString2(AppContext.getContext(),
                        "key_info_prefix", JsonUtils.toJson(result));
                } else {
                    deliverResult(callback, new RealNameResult(4, "real name request failed"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.d(TAG, "code:" + code + ">>message:" + msg);
                // The server's code and message are only logged; the caller gets the fixed
                // request-failed result.
                deliverResult(callback, new RealNameResult(4, "real name request failed"));
            }
        });
    }

    /**
     * show real name dialog
     */
    public void showDialog(Context context, final RealNameAuthenticationCallback callback) {
        // Prefers the given context when it is an Activity and otherwise falls back to the topmost
        // tracked activity, so an application context still works while an activity is on the
        // stack.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ActivityStack.getInstance().getCurrentActivity();
        }

        if (activity == null) {
            LogUtils.d("activity is null");
            if (callback != null) {
                callback.realNameAuthenticationResult(
                    new RealNameResult(5, "activity is null"));
            }
            return;
        }

        // No reference to the dialog is kept here, so this class cannot dismiss it later.
        RealNameDialog.show(activity.getFragmentManager(),
            RealNameAuthFrom.FROM_GAME.getFrom(),
            new RealNameDialog.ResultCallback() {
                @Override
                public void onResult(RealNameResult result) {
                    handleResult(result, callback);
                }
            });
    }
}
