/*
 * Shows a centered popup for a locked account that offers to quit the game or switch accounts.
 * Quitting reports login failure 14, dismisses the popup and exits the app. Switching, which is
 * offered only when the SDK supports it, starts a new login and dismisses the popup. The title and
 * content views are assigned only in initView, so setTitle and setContent depend on initView
 * having already run.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceIds;
import com.meta.android.mpg.mix.popup.BasePopup;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppExit;

public class UserLockedDialog extends BasePopup {

    private TextView titleView;
    private TextView contentView2;

    public UserLockedDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns the popup so the caller can dismiss it or change its text later.
     */
    public static UserLockedDialog show(Activity activity, String title, String content) {
        UserLockedDialog userLockedDialog = new UserLockedDialog(activity);
        userLockedDialog.setTitle(title)
            .setContent(content)
            .show();
        return userLockedDialog;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("mpg_account_view_user_locked");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void initView() {
        titleView = (TextView) ResourceIds
            .findViewByName(contentView, "tv_account_user_locked_title");
        contentView2 = (TextView) ResourceIds
            .findViewByName(contentView, "tv_account_user_locked_content");
        TextView quitGame = (TextView) ResourceIds
            .findViewByName(contentView, "tv_quit_game");
        TextView switchAccount = (TextView) ResourceIds
            .findViewByName(contentView, "tv_switch_account");

        // Sets a default title from the mpg_prompt string; a later setTitle call replaces it.
        titleView.setText(ResourceIds.getString("mpg_prompt"));

        quitGame.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Failure 14 is reported and the dialog dismissed before exit(), which stays the
                // last step.
                LoginManager.getInstance().notifyLoginFail(14, "login fail blacklist");
                dismiss();
                AppExit.exit();
            }
        });
        // Hidden unless the SDK reports switch-account support. Its click handler starts a login on
        // another account and closes the dialog.
        switchAccount.setVisibility(SdkLocator.getInstance().hasSwitchAccount() ? View.VISIBLE : View.GONE);
        switchAccount.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The login is started before the popup is dismissed, using the dialog's activity.
                LoginManager.getInstance().login(getActivity(), 1, false, null);
                dismiss();
            }
        });
    }

    @Override
    protected int getAnimationStyle() {
        return 201328128;
    }

    /**
     * Returns this so calls can be chained, as show() does with setContent.
     */
    public UserLockedDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public UserLockedDialog setContent(String content) {
        contentView2.setText(content);
        return this;
    }
}
