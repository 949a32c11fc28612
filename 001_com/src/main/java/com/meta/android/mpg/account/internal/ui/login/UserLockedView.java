/*
 * Shows a locked-user notice in a popup with a fixed system-notice title, a caller-supplied
 * message and one confirm button. show stores the listener and, on the UI thread, inflates or
 * reuses the layout, binds the title and button, attaches the view through PopupHelper and sets
 * the content text. Confirming calls the listener and then removes the view.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

/**
 * 用户被锁定
 */
public final class UserLockedView {

    private View lockedView;
    private TextView contentText;

    /**
     * The listener is read at click time, so a later show call replaces it even for a notice
     * already on screen.
     */
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    private UserLockedView() {
    }

    public static UserLockedView getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initView(final Activity activity) {
        Logger.debug("LoadingImpl initView", activity);
        // The layout is reused for the same activity and reinflated for a different one. Views and
        // the click listener are rebound on every call.
        if (lockedView == null || lockedView.getContext() != activity) {
            lockedView = ResourceUtils.inflateLayout(activity, "mpg_account_view_user_locked_notice");
        }
        TextView titleText = lockedView.findViewById(
                ResourceUtils.getId(activity, "tv_account_user_locked_title")
        );
        contentText = lockedView.findViewById(
                ResourceUtils.getId(activity, "tv_account_user_locked_content")
        );
        Button confirmBtn = lockedView.findViewById(
                ResourceUtils.getId(activity, "btn_account_user_locked_positive")
        );

        titleText.setText(ResourceUtils.getString(activity, "mpg_system_notice"));
        // The listener runs before the view is removed, and removal uses the activity captured by
        // this initView call.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }

                PopupHelper.getInstance().removeView(activity, lockedView);
            }
        });
    }

    public void show(final Activity activity, final String content, OnConfirmListener listener) {
        this.listener = listener;

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView(activity);

                PopupHelper.getInstance().attachView(activity, lockedView, 11);

                // The text is set after attaching and on the UI thread, so contentText refers to
                // the view bound just before.
                contentText.setText(content);
            }
        });
    }

    /*单例持有者*/
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static final UserLockedView INSTANCE = new UserLockedView();
    }

}
