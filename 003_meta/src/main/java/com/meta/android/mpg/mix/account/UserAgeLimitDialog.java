/*
 * Shows a centered, non-cancelable dialog that blocks the game when an age limit applies, offering
 * only quitting or, inside the host app, switching accounts. show2 calls createInstance, which
 * packs the title, content and type into the arguments Bundle and shows the dialog at once.
 * readArguments unpacks them into fields, and setupViews wires the buttons and then binds the
 * text. Quitting reports login failure code 21 to LoginManager before killing the app, while
 * switching accounts starts a new login with code 6.
 */
package com.meta.android.mpg.mix.account;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppExit;

public class UserAgeLimitDialog extends BaseDialogFragment {
    private TextView titleView;
    private TextView contentView;

    private String title;
    private String content;

    /**
     * Stays 1 unless readArguments reads a different EXTRA_TYPE; only type 1 reports the show
     * event in onCreate.
     */
    private int dialogType = 1;

    private void initViews() {
        titleView = (TextView) ResourceUtils.findView(getView(), "tv_account_user_locked_title");
        contentView = (TextView) ResourceUtils.findView(getView(), "tv_account_user_locked_content");
        TextView quitView = (TextView) ResourceUtils.findView(getView(), "tv_quit_game");
        TextView switchAccountView = (TextView) ResourceUtils.findView(getView(), "tv_switch_account");
        quitView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Failure is reported before dismissing and killing the process, so the login
                // listener is notified while the app still runs.
                reportLoginFail();
                dismiss();
                AppExit.finishAndKill();
            }
        });
        // The switch-account button is hidden outside the host app, leaving quit as the only way
        // out since the dialog cannot be cancelled.
        switchAccountView.setVisibility(SdkLocator.getInstance().isHostApp() ? View.VISIBLE : View.GONE);
        switchAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LoginManager.getInstance().login(getActivity(), getAgeLimitCode(), false, null);
                dismiss();
            }
        });
    }

    private void reportLoginFail() {
        LoginManager.getInstance().notifyLoginFail(21, "login fail game age limit");
    }

    private int getAgeLimitCode() {
        return 6;
    }

    private void bindContent() {
        // An empty or missing title falls back to the mpg_prompt string resource; content is set
        // as given.
        titleView.setText(TextUtils.isEmpty(title) ? ResourceUtils.getString("mpg_prompt") : title);
        contentView.setText(content);
    }

    private static UserAgeLimitDialog createInstance(FragmentManager fm, int type, String title, String content) {
        UserAgeLimitDialog dialog = new UserAgeLimitDialog();
        Bundle argument = new Bundle();
        // Empty titles are left out of the Bundle, so readArguments gets null and bindContent uses
        // the default title.
        if (!TextUtils.isEmpty(title)) {
            argument.putString("EXTRA_TITLE", title);
        }
        argument.putString("EXTRA_CONTENT", content);
        argument.putInt("EXTRA_TYPE", type);

        dialog.setArguments(argument);
        dialog.show(fm, "UserAgeLimitDialog");
        return dialog;
    }

    public static UserAgeLimitDialog show2(FragmentManager manager, String minor) {
        return createInstance(manager, 1, null, minor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogType == 1) {
            EventReporter.reportAgeLimitDialogShow();
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        title = arguments.getString("EXTRA_TITLE");
        content = arguments.getString("EXTRA_CONTENT");
        dialogType = arguments.getInt("EXTRA_TYPE", 1);
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_view_user_locked");
    }

    @Override
    protected void setupViews() {
        // initViews must run first because bindContent writes into the views it looks up.
        initViews();
        bindContent();
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected String getPageName() {
        return "UserAgeLimitDialog";
    }

}
