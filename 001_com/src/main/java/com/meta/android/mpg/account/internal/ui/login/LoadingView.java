/*
 * Shows a welcome-back overlay with the stored user's display name and removes it after two
 * seconds. show saves a weak reference to the activity, then on the UI thread inflates or reuses
 * the layout, attaches it through PopupHelper and posts message 0 with a 2000 ms delay. The
 * handler removes the view and clears any other pending messages.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

import java.lang.ref.WeakReference;

final class LoadingView {
    private static final String TAG = "fsasGG";

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 2秒后执行 移除弹窗
                if (activityRef != null) {
                    PopupHelper.getInstance().removeView(activityRef.get(), rootView);
                }
            }
            // Clearing everything after handling means overlapping shows share one timeout. With
            // show at 0 s and 1 s, the message due at 2 s removes the view and cancels the one due
            // at 3 s, so the second overlay lasts only 1 s.
            handler.removeCallbacksAndMessages(null);
        }
    };
    private WeakReference<Activity> activityRef;

    private View rootView;
    private TextView contentText;

    private LoadingView() {
    }

    public static LoadingView getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initView(Activity activity) {
        Logger.debug(TAG, "LoadingImpl initView", activity);
        // Reinflates only when no view exists yet or the cached one belongs to a different
        // activity; the text view is looked up again either way.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceUtils.inflateLayout(activity, "mpg_account_view_loading");
        }
        contentText = rootView.findViewById(ResourceUtils.getId(activity, "contentTv"));
    }


    public void show(final Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView(activity);

                PopupHelper.getInstance().attachView(activity, rootView, 0);

                String content = ResourceUtils.getFormattedString(activity, "mpg_welcome_back",
                        UserInfoStore.getInstance().getDisplayName());
                contentText.setText(content);

                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    /*单例持有者*/
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static final LoadingView INSTANCE = new LoadingView();
    }

}
