/*
 * Implements the public RealNameService by checking that the SDK is initialized and then
 * delegating to RealNameManager. checkRealName either opens the real-name form directly or first
 * asks the server, through LoginApi, whether the user is a visitor. Visitors and unclear answers
 * get the not-logged-in hint from MgsDialogActivity. Whatever the hint's outcome, the flow ends
 * with a fresh queryRealName, so the caller's callback receives a server result.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.content.Context;

import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.dialog.MgsDialogActivity;
import com.meta.android.mpg.account.internal.ui.dialog.RealNameListener;
import com.meta.android.mpg.account.internal.ui.login.LoginApi;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.sdk.core.api.RealNameService;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.Constants;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.initialize.InitializerProvider;

public class RealNameServiceImpl implements RealNameService {

    public static RealNameServiceImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final RealNameServiceImpl INSTANCE = new RealNameServiceImpl();
    }

    @Override
    public void queryRealName(boolean useCache, RealNameAuthenticationCallback callback) { // 有缓存信息使用缓存
        // Until the SDK is initialized, this method and the next two report code 7 with
        // "initialization fail" and do nothing else.
        if (!InitializerProvider.getInstance().isInitialized()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }
        RealNameManager.getInstance().queryRealName(useCache, callback);
    }

    @Override
    public void submitRealName(String realName, String idCard, RealNameAuthenticationCallback callback) {
        if (!InitializerProvider.getInstance().isInitialized()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }
        RealNameManager.getInstance().submitRealName(realName, idCard, callback);
    }

    @Override
    public void checkRealName(final Context context, final boolean needCheckVisitor, final RealNameAuthenticationCallback callback) {
        if (!InitializerProvider.getInstance().isInitialized()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }
        // Without the visitor check the form opens straight away, and its result reaches the
        // callback.
        if (!needCheckVisitor) { // 不需要判断是否是游客
            RealNameManager.getInstance().openRealNameActivity(context, callback);
        } else {
            LoginApi.checkVisitor(new ResultCallback<VisitorBean>() {
                @Override
                public void onSuccess(VisitorBean bean) {
                    // The stored visitor flag is true only when the reply succeeded and its data
                    // is true; a null or failed reply sets it to false.
                    UserInfoStore.getInstance().setVisitor(bean != null && bean.isSuccess() && bean.isData());
                    // A null or unsuccessful reply is handled like a visitor: the hint is shown
                    // instead of the form.
                    if (bean == null || !bean.isSuccess()) {
                        showRealNameHint(context, callback);
                    } else if (bean.isData()) { // 当前是游客
                        showRealNameHint(context, callback);
                    } else { // 非游客
                        RealNameManager.getInstance().openRealNameActivity(context, callback);
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed visitor check is reported as RESULT_CODE_RESULT_BLANK, not as a
                    // request-failed code.
                    if (callback != null) {
                        callback.realNameAuthenticationResult(new RealNameResult(Constants.RESULT_CODE_RESULT_BLANK, "result is null or blank"));
                    }
                }
            });
        }
    }

    private void showRealNameHint(final Context context, final RealNameAuthenticationCallback callback) {
        MgsDialogActivity.showNotLoginHint(context, new RealNameListener() {
            @Override
            public void onResult(int action, int id, int data) {
                // For action 11, the dialog's id selects a toast that is shown only while the app
                // is in the foreground: id 1 shows it when the user is not logged in, and id 2
                // when the user is not a visitor.
                if (action == 11) {
                    if (id == 1) {
                        if (MetaAppManager.getInstance().isForeground()) {
                            if (!UserInfoStore.getInstance().isLoggedIn()) {
                                ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_quit_by_float_view"));
                            }
                        }
                    } else if (id == 2) {
                        if (MetaAppManager.getInstance().isForeground()) {
                            if (!UserInfoStore.getInstance().isVisitor()) {
                                ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_need_login_meta"));
                            }
                        }
                    }
                }
                // Every hint outcome, other actions included, ends in a query with useCache false,
                // so the cached copy is bypassed and the server answers.
                RealNameManager.getInstance().queryRealName(false, callback);
            }
        });
    }

    @Override
    public boolean isRealNameVerified(RealNameResult result) {
        // Pure delegation; unlike the other methods, this one works before initialization.
        return RealNameManager.getInstance().isVerified(result);
    }

}
