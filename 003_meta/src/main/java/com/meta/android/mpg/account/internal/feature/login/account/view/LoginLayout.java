/*
 * Login panel that offers two modes, SMS code and account with password, in one vertical layout
 * and passes what the user entered to a LoginCallback. The constructor inflates the layout, finds
 * the views by resource name, wires the SMS view and binds the click handlers. The account form is
 * inflated from a ViewStub only the first time account mode is shown. Switching modes and
 * resetLayout run the same four update steps: they swap the visible form, relabel the bottom links
 * and restore the agreement tick that is kept separately for each mode. The owner must set the
 * callback, and must also set the activity for the forgot-password link to work.
 */
package com.meta.android.mpg.account.internal.feature.login.account.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.feature.login.forget.ForgetPasswordDialogFragment;
import com.meta.android.mpg.account.internal.view.AccountPasswordView;
import com.meta.android.mpg.account.internal.view.OnLoginPanelListener;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginAgreementHelper;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.util3.ToastUtil;

public class LoginLayout extends LinearLayout {
    private SmsVerifyCodeView smsLoginView;
    private AccountPasswordView accountPasswordView;

    private TextView bottomLeftText;
    private TextView bottomRightText;
    private ViewStub apLoginStub;

    private TextView performText;
    private TextView agreementText;
    private ImageView agreementCheck;

    /**
     * Values of loginMode; the layout starts in SMS mode.
     */
    private final static int LOGIN_MODE_SMS = 1;
    private final static int LOGIN_MODE_ACCOUNT = 2;

    /**
     * Agreement tick remembered per mode, so ticking in one mode leaves the other unticked;
     * saveAgreementState writes these flags and updateAgreementCheck reads them back after a
     * switch.
     */
    private boolean accountChecked = false;
    private boolean phoneChecked = false;
    private int loginMode = LOGIN_MODE_SMS;
    private LoginCallback callback;

    private final OnLoginPanelListener loginPanelListener = new OnLoginPanelListener() {
        @Override
        public void onInputValidChanged(boolean valid) {

        }
    };

    /**
     * Shared by the phone and code fields of the SMS view; focus changes reach the callback only
     * while one is set and are dropped otherwise.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null != callback) {
                callback.onFocusChanged(v, hasFocus);
            }
        }
    };

    /**
     * Used only to reach a FragmentManager for the forgot-password dialog; null until
     * setOwnActivity is called.
     */
    private Activity ownActivity;

    public LoginLayout(Context context) {
        this(context, null);
    }

    public LoginLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates into this view, so the lookups below find children of this layout; initSmsView
        // and bindClickListeners depend on those lookups having run first.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("mpg_account_view_login"), this);
        smsLoginView = ResourceHelper.findViewByName(this, "sms_login_view");

        performText = ResourceHelper.findViewByName(this, "tv_perform");
        bottomLeftText = ResourceHelper.findViewByName(this, "tv_bottom_left");
        apLoginStub = ResourceHelper.findViewByName(this, "vs_ap_login");
        bottomRightText = ResourceHelper.findViewByName(this, "tv_bottom_right");

        agreementCheck = ResourceHelper.findViewByName(this, "iv_agreement_check");
        agreementText = ResourceHelper.findViewByName(this, "tv_agreement");
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        initSmsView();
        bindClickListeners();
    }

    /**
     * Nothing is sent unless the visible tick is on. The values come from the form that matches
     * loginMode, and the call is skipped silently while no callback is set.
     */
    private void onLoginClick() {
        if (!agreementCheck.isSelected()) {
            ToastUtil.show(ResourceHelper.getString("mpg_check_agree_agreement"));
            return;
        }
        if (loginMode == LOGIN_MODE_SMS) {
            if (smsLoginView != null && callback != null) {
                callback.onSmsLogin(smsLoginView.getPhoneNumber(), smsLoginView.getVerifyCode());
            }
        } else if (loginMode == LOGIN_MODE_ACCOUNT) {
            if (accountPasswordView != null && callback != null) {
                callback.onAccountLogin(accountPasswordView.getAccountName(), accountPasswordView.getPasssword());
            }
        }
    }

    /**
     * Sets the same label in both modes.
     */
    private void updateLoginButtonText() {
        performText.setText(ResourceHelper.getString("mpg_btn_login"));
    }

    /**
     * SMS mode offers the switch to account login and hides the forgot-password link; account mode
     * offers the switch back to phone code and shows that link.
     */
    private void updateSwitchText() {
        if (loginMode == LOGIN_MODE_SMS) {// 短信登录
            bottomLeftText.setText(ResourceHelper.getString("mpg_login_with_account_password"));
            bottomRightText.setVisibility(GONE);
        } else if (loginMode == LOGIN_MODE_ACCOUNT) {
            bottomLeftText.setText(ResourceHelper.getString("mpg_login_with_phone_code"));
            bottomRightText.setVisibility(VISIBLE);
        }
    }

    /**
     * Restores the tick for the current mode from its saved flag, then sets the checked or
     * unchecked drawable by hand, since the icon does not follow the selected state by itself.
     */
    private void updateAgreementCheck() {
        if (loginMode == LOGIN_MODE_ACCOUNT) {
            agreementCheck.setSelected(accountChecked);
        } else {
            agreementCheck.setSelected(phoneChecked);
        }
        String recentAgreementCheck = agreementCheck.isSelected() ? "mpg_icon_checked" : "mpg_icon_not_checked";
        agreementCheck.setImageResource(ResourceHelper.getDrawableId(recentAgreementCheck));
    }

    /**
     * Copies the visible tick into the flag of the current mode; it runs after each toggle so that
     * a later mode switch can restore the tick.
     */
    private void saveAgreementState() {
        if (loginMode == LOGIN_MODE_ACCOUNT) {
            accountChecked = agreementCheck.isSelected();
        } else {
            phoneChecked = agreementCheck.isSelected();
        }
    }

    /**
     * Returns the account saved under key_last_account, or an empty string when none is stored.
     */
    private String getLastAccount() {
        return PrefsUtil.getString(AppContext.get(), "key_last_account", "");
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and later calls only
     * change its visibility; hiding before the first inflation does nothing. On first show the
     * account field is prefilled with the last saved account.
     */
    private void setAccountPasswordVisible(boolean visible) {
        if (visible) {
            if (accountPasswordView == null) {
                accountPasswordView = (AccountPasswordView) apLoginStub.inflate();
                accountPasswordView.setAccountEtHint(ResourceHelper.getString("mpg_hint_enter_account"));
                accountPasswordView.setPasswordEtHint(ResourceHelper.getString("mpg_hint_enter_password"));
                accountPasswordView.setAccountEtText(getLastAccount());
            }
            accountPasswordView.setVisibility(VISIBLE);
        } else {
            if (accountPasswordView != null) {
                accountPasswordView.setVisibility(GONE);
            }
        }
    }

    private void updateLoginViews() {
        if (loginMode == LOGIN_MODE_SMS) {
            smsLoginView.setVisibility(VISIBLE);
            setAccountPasswordVisible(false);
        } else if (loginMode == LOGIN_MODE_ACCOUNT) {
            smsLoginView.setVisibility(GONE);
            setAccountPasswordVisible(true);
        }
    }

    private void bindClickListeners() {
        performText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Reports the button's current label before the login attempt, even when the
                // attempt then stops at the agreement check.
                EventReporter.reportLoginPanelClick(performText.getText().toString());
                onLoginClick();
            }
        });

        bottomLeftText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                onSwitchClick();
            }
        });

        agreementCheck.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                EventReporter.reportLoginPanelClick("登录页面同意协议点击");
                // Toggles the tick and saves it for the current mode before the SMS view and the
                // icon are updated from it.
                agreementCheck.setSelected(!agreementCheck.isSelected());
                saveAgreementState();

                // The SMS view always gets the SMS-mode agreement state.
                smsLoginView.setProtocolAgree(phoneChecked);
                String recentAgreementCheck = agreementCheck.isSelected() ? "mpg_icon_checked" : "mpg_icon_not_checked";
                agreementCheck.setImageResource(ResourceHelper.getDrawableId(recentAgreementCheck));
            }
        });

        bottomRightText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportLoginPanelClick("忘记密码点击");
                // With no activity set, the tap is only reported and no dialog opens.
                if (ownActivity != null) {
                    ForgetPasswordDialogFragment.show(ownActivity.getFragmentManager(), false);
                }
            }
        });
    }

    /**
     * Routes focus events from both SMS fields to the shared listener and sets the code type the
     * view requests to LOGIN.
     */
    private void initSmsView() {
        smsLoginView.setVerifyCodeEtFocusChangeListener(focusChangeListener);
        smsLoginView.setPhoneEtFocusChangeListener(focusChangeListener);
        smsLoginView.setVerifyCodeType(VerifyCodeType.LOGIN);
        smsLoginView.setOnLoginPanelListener(loginPanelListener);

        agreementText.setText(LoginAgreementHelper.getAgreementText(getContext()));
    }

    public void setLoginLayoutCallBack(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Flips between the two modes and refreshes the views. Example: both flags start false; a tick
     * in SMS mode sets phoneChecked, switching then shows account mode unticked, and switching
     * back shows the tick again.
     */
    public void onSwitchClick() {
        EventReporter.reportLoginPanelClick("手机号和账号密码登录切换按钮点击");
        if (loginMode == LOGIN_MODE_SMS) {
            loginMode = LOGIN_MODE_ACCOUNT;
        } else {
            loginMode = LOGIN_MODE_SMS;
        }
        updateLoginViews();
        updateLoginButtonText();
        updateSwitchText();
        updateAgreementCheck();
    }

    /**
     * Shows the account and password form, as a forced account login needs. The agreement tick of
     * that mode is restored as it was.
     */
    public void resetLayout() {
        loginMode = LOGIN_MODE_ACCOUNT;
        updateLoginViews();
        updateLoginButtonText();
        updateSwitchText();
        updateAgreementCheck();
    }

    public void setOwnActivity(Activity activity) {
        this.ownActivity = activity;
    }

    /**
     * Receives the entered values; this layout passes them on without checking their content.
     */
    public interface LoginCallback {

        void onSmsLogin(String phone, String code);

        void onAccountLogin(String account, String password);

        void onFocusChanged(View v, boolean hasFocus);
    }

}
