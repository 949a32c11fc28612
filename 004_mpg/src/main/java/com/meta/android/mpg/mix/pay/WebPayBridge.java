/*
 * Exposes payment and navigation actions to a web page in a WebView and reports back by calling
 * page functions through JsCaller. Both pay entry points use local PayFlow when PayChannels
 * reports pay available and the channel supported; otherwise they create a server order through
 * PaymentManager. Each path gets its own listener, which tracks events and finally calls
 * paysuccess with 0, or with -1 through notifyFailure. The Activity is held weakly, so the methods
 * that need it check it for null first.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.webkit.WebView;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.mix.dialog2.SimpleDialogFragment;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.order3.PayErrorHandler;
import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.gamemenu.GameUrls;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.PayOrder;
import com.meta.android.mpg.web.MpgWebActivity;

import java.lang.ref.WeakReference;

public class WebPayBridge {

    /**
     * Weak so that the bridge does not keep a finished Activity alive; getActivity can therefore
     * return null.
     */
    private WeakReference<Activity> activityRef;
    WebView webView;

    public WebPayBridge(Activity activity, WebView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Both checks must pass: for example, pay available but channel unsupported falls back to the
     * server order path.
     */
    private boolean canUseLocalPay(int payChannel) {
        return PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payChannel);
    }

    private void payOrder(PayOrder paraBean) {
        new PayFlow(getActivity()).startPay(paraBean.getMemberParam(), new PayOrderListener(this, paraBean));
    }

    private void payMember(MemberParam paraBean) {
        // One-element holder shared with MemberPayListener, so the order code from onOrderCreated
        // is still at hand on failure.
        String[] orderCodeHolder = new String[1];
        new PayFlow(getActivity()).startPay(paraBean, new MemberPayListener(this, orderCodeHolder, paraBean));
    }

    void notifyFailure(int code, String message) {
        // The page always gets paysuccess with -1 first, including for code 10, before any error
        // UI.
        JsCaller.callJs(webView, "paysuccess", new Object[]{-1});
        // Code 10 is not shown to the user
        if (code == 10) {
            return;
        }
        // Errors are shown on the current top Activity from ActivityStack rather than the held
        // one, and nothing is shown if there is none.
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            PayErrorHandler.handleError(currentActivity, code, message);
        }
    }

    public void openPage(String title, String url) {
        if (getActivity() != null) {
            String encodedUrl = GameUrls.appendSourceParam(url);
            // When SdkLocator reports available, the page opens through AppJumpUtil; otherwise it
            // opens in MpgWebActivity with the given title.
            if (SdkLocator.getInstance().isAvailable()) {
                AppJumpUtil.openWebPage(getActivity(), encodedUrl);
            } else {
                MpgWebActivity.start(getActivity(), encodedUrl, title);
            }
        }
    }

    public void goBack() {
        // The WebView work is posted through ThreadUtil, and the page then gets goBackResult with
        // success or failed.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                    JsCaller.callJs(webView, "goBackResult", new Object[]{"success"});
                } else {
                    JsCaller.callJs(webView, "goBackResult", new Object[]{"failed"});
                }
            }
        });
    }

    public void startOrderPay(PayOrder paraBean) {
        // Local PayFlow goes through PayOrderListener; the server order path goes through
        // OrderChannelPayListener with the order's member parameters.
        if (canUseLocalPay(paraBean.payChannel)) {
            payOrder(paraBean);
            return;
        }
        PaymentManager.getInstance().createSelfOrder(paraBean.getMemberParam(), new OrderChannelPayListener(this, paraBean));
    }

    public void startMemberPay(MemberParam paramBean) {
        LogHelper.info(new Object[]{"startPay=", paramBean});
        // Same choice as startOrderPay, but with member listeners that check status through
        // OrderStatusChecker instead of PayStatusPoller.
        if (canUseLocalPay(paramBean.payChannel)) {
            payMember(paramBean);
            return;
        }
        PaymentManager.getInstance().createSelfOrder(paramBean, new ChannelPayListener(this, paramBean));
    }

    public void showAlert(String content) {
        WeakReference<Activity> weakReference = this.activityRef;
        // Returns quietly when the Activity has been collected, so no dialog is built without a
        // host.
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        SimpleDialogFragment.builder(this.activityRef.get())
                .setTitle("提示")
                .setSingleButton("确定")
                .setMessage(content)
                .build()
                .show(this.activityRef.get().getFragmentManager());
    }

    public void openPageForResult(String url) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        // The url argument is parsed as a number and used as the game id.
        long gameId = NumberFormatUtils.parseLong(url);
        // 8828 goes as the category id, with an empty game package.
        AppJumpUtil.openGameInMetaBox(this.activityRef.get(), gameId, "", 8828);
    }
}
