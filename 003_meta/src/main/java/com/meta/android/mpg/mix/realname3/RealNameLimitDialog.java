/*
 * Blocking dialog that tells a limited player when play is allowed and offers switch-account and
 * quit choices. The static showDialog stores the content and LimitCallback on a new instance
 * before showing it, and setupViews fills the text with that content or a built-in notice and
 * wires the buttons. When real name is required, a RealNameReceiver registered in onCreate calls
 * onConfirm once a positive age is broadcast. onDestroy unregisters that receiver.
 */
package com.meta.android.mpg.mix.realname3;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.limit.LoginManagerProvider;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.mix.util3.SpanBuilder;

public class RealNameLimitDialog extends BaseDialogFragment {

    /**
     * Custom message; when it is null or empty, the built-in notice is used instead.
     */
    private String content;
    /**
     * Called only from the receiver path; neither button calls it.
     */
    public LimitCallback limitCallback;
    private RealNameReceiver receiver;

    private boolean isRealNameRequired() {
        return SdkLocator.getInstance().isRealNameRequired();
    }

    /**
     * When real name is not required, nothing is registered and receiver stays null.
     */
    private void registerReceiver() {
        if (isRealNameRequired()) {
            // 非实名接入不需要监听实名结果
            receiver = RealNameReceiver.register(getActivity(), new RealNameReceiver.Listener() {
                @Override
                public void onReceive(String pid, int age) {
                    boolean hasAge = age > 0;
                    // An age of 0 or less, or a missing callback, is ignored. Confirming here does
                    // not dismiss the dialog.
                    if (hasAge && limitCallback != null) {
                        limitCallback.onConfirm();
                    }
                }
            });
        }

    }

    /**
     * content and limitCallback are set on the instance rather than in arguments before show. The
     * fragment tag is the same one RealNameDialog uses.
     */
    public static RealNameLimitDialog showDialog(FragmentManager manager, String content, LimitCallback callback) {
        final RealNameLimitDialog dialog = new RealNameLimitDialog();
        dialog.limitCallback = callback;
        dialog.content = content;
        dialog.show(manager, "RealNameDialogFragment");
        return dialog;
    }

    /**
     * Alias for showDialog.
     */
    public static RealNameLimitDialog show(FragmentManager manager, String content, LimitCallback callback) {
        return showDialog(manager, content, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RealNameReceiver.unregister(getActivity(), receiver);
    }

    /**
     * Back presses and outside taps cannot dismiss, so closing depends on the switch-account
     * button or the caller.
     */
    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }


    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_account_dialog_fragment_real_name_limit");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void setupViews() {
        TextView switchAccountView = ResourceHelper.findView(getView(), "tv_switch_account");
        TextView contentView = ResourceHelper.findView(getView(), "tv_content");
        TextView quitView = ResourceHelper.findView(getView(), "tv_quit_game");


        switchAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                EventReporter.reportRealNameLimitDialogResult("switch account");

                // Dismisses first, then asks the account manager to switch accounts with source
                // code 4.
                dismiss();
                LoginManagerProvider.getAccountManager().switchAccount(getActivity(), 4, false, null);
            }
        });

        quitView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                EventReporter.reportRealNameLimitDialogResult("cancel");

                // Quitting does not dismiss this dialog. It logs out if needed, then notifies
                // the login service with code 19.
                AppExit.logoutIfNeeded();
                LoginManagerProvider.getAccountManager().notifyLoginFail(19, "need real name");

            }
        });

        // Default notice with the allowed time window highlighted; used only when content is null
        // or empty.
        CharSequence limitLabel = new SpanBuilder.SpannableBuilder()
                .append("亲爱的玩家，根据政策要求，由于您是未成年玩家，仅能在")
                .append("周五、周六、周日和法定节假日每日20时至21时")
                .color("#FF7222")
                .append("登录游戏，在上述时间段之外无法游戏,请注意休息")
                .build();

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        } else {
            contentView.setText(limitLabel);
        }
        // Switch account is hidden whenever real name is required and shown otherwise.
        switchAccountView.setVisibility(SdkLocator.getInstance().
                isRealNameRequired() ? View.GONE : View.VISIBLE);


    }

    @Override
    protected String getPageName() {
        return "RealNameLimitDialogFragment";
    }

    public interface LimitCallback {

        void onConfirm();
    }
}
