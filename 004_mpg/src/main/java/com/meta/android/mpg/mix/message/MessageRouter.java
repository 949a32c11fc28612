/*
 * Decides what a tapped message opens, then opens it. A non-empty link goes to MpgWebActivity.
 * Without a link, a given navigator receives page id 4 with the content and title in a Bundle.
 * With neither, a detail dialog is shown when the context is an Activity.
 */
package com.meta.android.mpg.mix.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.web.MpgWebActivity;

/**
 * 消息点击路由决策器，决定"进 WebActivity / 嵌层 Fragment / 弹 Dialog"三选一。
 */
public final class MessageRouter {

    enum RouteType {
        WEB_ACTIVITY,  // 消息携带 action url，走 MpgWebActivity
        STACK_DETAIL,  // 无 url 且有 MoreRecGameCallback → 堆栈内跳详情 Fragment
        DETAIL_DIALOG  // 无 url 且无 MoreRecGameCallback → 弹精简详情 Dialog
    }

    /**
     * 核心任务：根据消息的动作地址（action_url），决定
     * 应该【去打开一个网页】、【进入内部详情页】还是【弹出一个精简详情窗】。
     */
    static RouteType routeType(String actionUrl, boolean hasNavigator) {
        // Examples: ("x", false) gives WEB_ACTIVITY, ("", true) gives STACK_DETAIL and (null,
        // false) gives DETAIL_DIALOG. A link wins over a navigator.
        if (!isEmpty(actionUrl)) {
            return RouteType.WEB_ACTIVITY;
        }
        return hasNavigator ? RouteType.STACK_DETAIL : RouteType.DETAIL_DIALOG;
    }

    /**
      * 参数准备：当动作地址为空时，把消息的正文和标题塞进 Bundle 里，
      * 交给 MoreRecGameCallback 打开内部详情页。
      */
    static Bundle buildBundle(String content, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CONTENT", content);
        bundle.putString("EXTRA_TITLE", title);
        return bundle;
    }

    private static boolean isEmpty(String s) {
        // Only null and zero length count as empty, so a link of only spaces still routes to the
        // web page.
        return s == null || s.length() == 0;
    }

    public static void open(Context context, PlayerMessage msg, MoreRecGameCallback navigator) {
        // A null message is ignored.
        if (msg == null) return;
        switch (routeType(msg.linkUrl, navigator != null)) {
            case WEB_ACTIVITY:
                // 有链接：启动 WebView 页面展示网页。
                MpgWebActivity.start(context, msg.linkUrl, msg.content, msg.title);
                break;
            case STACK_DETAIL:
                // 无链接，且有页面跳转管理员：切换到消息详情子页（堆叠跳转）。
                navigator.navigate(4, buildBundle(msg.content, msg.title));
                break;
            case DETAIL_DIALOG:
                // 无链接，且没有页面跳转能力：弹出一个悬浮的“精简详情对话框”。
                if (context instanceof Activity) {
                    MessageDetailDialogFragment.show(
                            ((Activity) context).getFragmentManager(),
                            msg.content, msg.title);
                }
                break;
        }
    }
}
