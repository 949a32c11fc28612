/*
 * Login step that decides whether real-name verification must happen before login continues. start
 * saves the request and callback, and it waits for verification only when real-name is enabled,
 * the app version code is in range, a real-name dialog window is showing and the account is not
 * adult; otherwise it goes straight to checkStatus. While it waits, a broadcast receiver and a
 * foreground listener both lead back to checkStatus, the listener through DialogGoneHandler, which
 * reads this class's package-visible fields. checkStatus asks RealNameChecker and then continues
 * login, shows the age-limit dialog, or completes login.
 */
package com.meta.android.mpg.mix.loginflow;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.mix.realname.RealNameChecker;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.limit.AgeLimitDialogs;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.StringHelper;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.mix.util3.WindowManagerViews;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;

public class RealNameGuard extends LoginStep {

    private static final String logTag = "";
    private static final String tagMarker = StringHelper.fromString("");

    private final RealNameChecker realNameChecker = new RealNameChecker();

    /**
     * These are saved by start and read by DialogGoneHandler so it can resume the flow; a later
     * call to start overwrites them.
     */
    LoginRequest request;
    LoginResultCallback callback;

    /**
     * Set by startRealNameAuth; DialogGoneHandler unregisters it once it finds the dialog gone.
     */
    RealNameReceiver receiver;


    /**
     * True from the moment a check is sent until either callback runs. Calls to checkStatus in
     * between return without doing anything, so triggers from both the receiver and the handler do
     * not start two checks.
     */
    private boolean requesting = false;
    /**
     * Bound to the main looper, so the window views are inspected on the UI thread.
     */
    private final Handler handler = new DialogGoneHandler(this, Looper.getMainLooper());

    // 用来监听应用前后台回来的时候，要去处理的事情
    AppForegroundMonitor.ForegroundListener screenListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            // 延迟后再检查实名弹窗是否已关闭
            handler.sendEmptyMessageDelayed(0, 1500);
        }

        @Override
        public void onBackground() {
            // Going to the background drops any pending check, so none runs while the app is
            // hidden.
            handler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Shows a toast, then waits for either the real-name broadcast or a return to the foreground
     * followed by the dialog-gone check; both paths end in checkStatus.
     */
    private void startRealNameAuth(final LoginRequest request, final LoginResultCallback callback) {
        ToastUtil.show("检测到您还未实名认证，请先进行实名认证");

        // 注册内部实名广播
        receiver = RealNameReceiver.register(request.context, new RealNameReceiver.Listener() {
            @Override
            public void onReceive(String origin, int age) {
                LogUtils.i("receiver realname success in app：", origin, age);
                // The broadcast path removes the foreground listener and pending messages first,
                // so the handler path does not fire as well.
                AppForegroundMonitor.getInstance().removeListener(screenListener);
                handler.removeCallbacksAndMessages(null);
                checkStatus(request, callback);
            }
        });

        // 监听应用前后台切换
        AppForegroundMonitor.getInstance().addListener(screenListener);
    }


    /**
     * 检测实名弹窗是否正在展示
     */
    final boolean isRealNameDialogShowing() {
        boolean isShowing = false;
        // 通过窗口视图的tag判断
        if (SdkLocator.getInstance().isRealNameEnabled()) {
            ArrayList<View> allViews = WindowManagerViews.getViews();
            if (allViews != null) {
                for (View allView : allViews) {
                    // A window view counts as the real-name dialog when its tag equals tagMarker,
                    // and the scan stops at the first match.
                    if (tagMarker.equals(allView.getTag())) {
                        isShowing = true;
                        break;
                    }
                }
            }
        }
        return isShowing;
    }


    /**
     * 检测并执行下一步
     */
    final synchronized void checkStatus(final LoginRequest request, final LoginResultCallback callback) {
        if (requesting) {
            return;
        }
        requesting = true;

        realNameChecker.check(new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean flowToRealname) {
                requesting = false;

                EventReporter.reportRealNameCheck(flowToRealname);

                // Only an explicit TRUE goes on to continueLogin; FALSE and null both take the
                // else branch.
                if (Boolean.TRUE.equals(flowToRealname)) {
                    continueLogin(request, callback);
                } else {
                    // 弹窗正在展示时，交给弹窗处理本次请求
                    if (AgeLimitDialogs.isShowing()) {
                        AgeLimitDialogs.showAgeLimitDialog(request);
                    } else {
                        proceed(request, callback);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                requesting = false;

                // A null message becomes an empty string before it is reported, and any failure
                // still lets login finish through proceed.
                if (message == null) {
                    message = "";
                }
                EventReporter.reportRealNameControlFailed(code, message);

                // 出了错，就直接跳过，继续走下面的任务
                proceed(request, callback);
            }
        });
    }

    /**
     * 进行后续的登录操作
     */
    private void proceed(LoginRequest request, LoginResultCallback callback) {
        completeLogin(request, callback);
    }


    /**
     * 开启流程
     * <p>
     * 检测是否需要做实名认证
     * 如果需要，就展示实名认证的页面，否则直接登录流程
     *
     * @param request  requestData
     * @param callback callback
     */
    @Override
    public void start(LoginRequest request, LoginResultCallback callback) {
        // Stored before either branch runs, so the receiver and handler paths can reuse them.
        this.request = request;
        this.callback = callback;

        LogUtils.d(logTag, "执行请求控制中枢的流程");
        EventReporter.reportRealNameControl();

        // Version codes from 3290400 through 9999999 inclusive qualify, so 3290400 passes and
        // 3290399 fails. All four conditions must hold, so when no dialog window is showing, a
        // non-adult account still goes straight to checkStatus.
        boolean blocked = SdkLocator.getInstance().isRealNameEnabled()
                && SdkConfig.getInstance().getAppVersionCode() >= 3290400
                && SdkConfig.getInstance().getAppVersionCode() <= 9999999
                && isRealNameDialogShowing() && !AccountManager.getInstance().isAdult();

        if (blocked) {
            LogUtils.i("realname blocked....");
            startRealNameAuth(request, callback);
        } else {
            LogUtils.i("realname not blocked....donext...");
            //继续走下面的登录操作
            checkStatus(request, callback);
        }
    }


}
