/*
 * Registration panel built around an AccountPasswordView whose random-account button is enabled.
 * The caller fills the account field through setAccountEtText with a UserNumber, and that number's
 * token is kept for the register request. Both the register request and random-account taps go to
 * a RegisterCallback. The register button sends nothing until the agreement image is ticked.
 */
package com.meta.android.mpg.account.internal.feature.login.account.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.account.internal.view.AccountPasswordView;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginAgreementHelper;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ToastUtil;

public class RegisterLayout extends LinearLayout {
    private AccountPasswordView registerPasswordView;

    private TextView performText;
    private TextView agreementText;
    private ImageView agreementCheck;
    private RegisterCallback callback;
    /**
     * Last number passed to setAccountEtText; while it is null, the register call sends an empty
     * token.
     */
    private UserNumber presetAccount;
    /**
     * Passes taps on the random-account button straight to the callback. Taps are dropped while
     * no callback is set.
     */
    private final AccountPasswordView.RandomAccountClickListener passwordListener = new AccountPasswordView.RandomAccountClickListener() {
        @Override
        public void onClick() {
            if (callback != null) {
                callback.onInputChanged();
            }
        }
    };

    public RegisterLayout(Context context) {
        this(context, null);
    }

    public RegisterLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * setupViews and bindListeners run after the lookups because both use the views found there.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("mpg_account_view_register"), this);

        performText = ResourceHelper.findViewByName(this, "tv_perform");
        agreementCheck = ResourceHelper.findViewByName(this, "iv_agreement_check");
        agreementText = ResourceHelper.findViewByName(this, "tv_agreement");
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerPasswordView = ResourceHelper.findViewByName(this, "ap_register");

        setupViews();
        bindListeners();
    }

    /**
     * The agreement must be ticked, otherwise only a toast is shown. The account sent is the
     * field's current text, which may differ from presetAccount.userNumber if the user edited
     * it.
     */
    private void onRegisterClick() {
        if (!agreementCheck.isSelected()) {
            ToastUtil.show(ResourceHelper.getString("mpg_check_agree_agreement"));
            return;
        }
        // The token always comes from the preset number, even when the user has edited the account
        // field; with no preset number an empty token is sent.
        if (registerPasswordView != null && callback != null) {
            callback.onRegister(registerPasswordView.getAccountName(),
                    presetAccount != null ? presetAccount.userNumberToken : "",
                    registerPasswordView.getPasssword());
        }
    }

    private void bindListeners() {
        performText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportLoginPanelClick(performText.getText().toString());
                onRegisterClick();
            }
        });

        agreementCheck.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                EventReporter.reportLoginPanelClick("登录页面同意协议点击");
                // Only the icon shows the tick; onRegisterClick reads the state back through
                // isSelected.
                agreementCheck.setSelected(!agreementCheck.isSelected());
                String recentAgreementCheck = agreementCheck.isSelected() ? "mpg_icon_checked" : "mpg_icon_not_checked";
                agreementCheck.setImageResource(ResourceHelper.getDrawableId(recentAgreementCheck));
            }
        });
    }

    /**
     * Sets the agreement text and field hints, and shows the random-account button bound to
     * passwordListener so its taps reach callback.onInputChanged.
     */
    private void setupViews() {
        agreementText.setText(LoginAgreementHelper.getAgreementText(getContext()));
        registerPasswordView.setAccountEtHint(ResourceHelper.getString("mpg_hint_get_meta_number"));
        registerPasswordView.setPasswordEtHint(ResourceHelper.getString("mpg_hint_password_rule"));
        registerPasswordView.setRandomAccountVisible(true, passwordListener);
    }

    public void setRegisterLayoutCallBack(RegisterCallback callback) {
        this.callback = callback;
    }


    /**
     * The number must not be null, because its userNumber is read at once. It replaces any earlier
     * preset, whose token is no longer sent.
     */
    public void setAccountEtText(UserNumber number) {
        this.presetAccount = number;
        registerPasswordView.setAccountEtText(number.userNumber);
    }

    /**
     * In this layout onInputChanged is invoked only from random-account taps, not from typing in
     * the fields.
     */
    public interface RegisterCallback {
        void onRegister(String account, String token, String password);

        void onInputChanged();
    }


}
