/*
 * Carries out the native actions a page requests through the bridge. Navigation goes through
 * openPage, which adds the source parameter to the URL. It opens the page in the platform app when
 * SdkLocator reports it available, and otherwise in MpgWebActivity. Payments go to
 * PayManager.createMemberOrder, with a callback object that holds this host and the order or
 * parameters. The activity is held weakly, so each action that needs it checks it first and does
 * nothing once it is gone.
 */
package com.meta.android.mpg.mix.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.dialog2.SimpleDialogFragment;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.gamemenu.GameUrls;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.webclient.WebViewHelper;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.PayOrder;
import com.meta.android.mpg.web.MpgWebActivity;

import java.lang.ref.WeakReference;

/**
 * js和java的交互：页面经 JsBridge 请求的原生动作
 */
public class JsBridgeHost implements BridgeListener {
    /**
     * Weak so this host does not keep the activity reachable; get() returns null once it has been
     * collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Held strongly and used only by goBack.
     */
    WebView webView;

    public JsBridgeHost(Activity activity, WebView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * 打开网页
     * @param title 网页标题
     * @param url 网页链接
     */
    public void openPage(String title, String url) {
        // The activity is read again on each call below, since the weak reference can clear
        // between reads.
        if (getActivity() != null) {
            url = GameUrls.appendSourceParam(url);
            if (SdkLocator.getInstance().isAvailable()) {
                AppJumpUtil.openWebPage(getActivity(), url);
            } else {
                MpgWebActivity.start(getActivity(), url, title);
            }
        }
    }

    /**
     * 跳转新页面
     */
    @Override
    public void goDetail(String url) {
        // Navigation requests from the page carry no title, so an empty one is passed; only
        // MpgWebActivity uses it.
        openPage("", url);
    }

    /**
     * 打开新的网页
     */
    @Override
    public void openNewWeb(String url, String goodsId) {
        openPage("", url);
    }

    /**
     * 网页返回上一页，结果回调给js
     */
    @Override
    public void goBack() {
        // Posted to the main thread because WebView history calls must run there.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                    // The page learns the outcome through its goBackResult function: "success"
                    // after stepping back, "failed" when there is no history.
                    WebViewHelper.callJs(webView, "goBackResult", "success");
                } else {
                    WebViewHelper.callJs(webView, "goBackResult", "failed");
                }
            }
        });
    }

    /**
     * 按订单发起支付
     * @param order 订单
     */
    public void startOrderPay(PayOrder order) {
        // Uses the same order call as startPay but passes the order's member param, and reports
        // through RecordPayCallback instead of MemberPayCallback.
        PayManager.getInstance().createMemberOrder(order.getMemberParam(), new RecordPayCallback(this, order));
    }

    /**
     * 通用充值
     */
    @Override
    public void startCommonPay(PayOrder order) {
        startOrderPay(order);
    }

    /**
     * 发起支付
     * @param param 支付参数
     */
    @Override
    public void startPay(MemberParam param) {
        LogUtils.i("startPay=", param);
        PayManager.getInstance().createMemberOrder(param, new MemberPayCallback(this, param));
    }


    /**
     * 弹出alert弹窗
     * @param content 弹窗内容
     */
    @Override
    public void showAlert(String content) {
        if (activityRef != null && activityRef.get() != null) {
            // A one-button dialog titled 提示, shown on the activity's fragment manager.
            SimpleDialogFragment.builder(activityRef.get())
                    .setTitle("提示")
                    .setSingleButton("确定")
                    .setMessage(content)
                    .build()
                    .show(activityRef.get().getFragmentManager());
        }
    }

    /**
     * 按游戏ID打开游戏页面
     * @param ggId 游戏ID
     */
    public void openGame(String ggId) {
        if (activityRef != null && activityRef.get() != null) {
            AppJumpUtil.openGameInMetaBox(activityRef.get(), NumberFormatUtils.parseLong(ggId), "", 8828);
        }
    }
}
