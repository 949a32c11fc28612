/*
 * Builds a vertical two-field form for an account name and a password, and reports through
 * OnLoginPanelListener whether both fields currently hold usable input. Each field's text watcher
 * recomputes its own validity flag and then pushes the combined result, so the listener hears
 * about every edit to either field, including setText calls from code. A separate tappable text
 * view forwards clicks to the RandomAccountClickListener passed to setRandomAccountVisible.
 * Callers read the entered values back as strings or reach the EditTexts directly.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.widget.SimpleTextWatcher;
import com.meta.android.mpg.mix.util3.EditTextFilter;

/**
 * 账号+密码输入
 */
public class AccountPasswordView extends LinearLayout {

    private EditText accountEt, passwordEt;

    private TextView randomAccountView;

    private OnLoginPanelListener loginPanelListener;

    private RandomAccountClickListener randomAccountListener;

    /**
     * Per-field validity flags, written only by the text watchers; both start false, so the
     * listener reports false until each field has been edited to a valid length.
     */
    private boolean accountValid;
    private boolean passwordValid;

    public AccountPasswordView(Context context) {
        this(context, null);
    }

    public AccountPasswordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sends the AND of both flags, so one valid field alone still reports false; with no listener
     * set the change is dropped and not replayed when one is set later.
     */
    private void notifyLoginPanelListener() {
        if (loginPanelListener != null) {
            loginPanelListener.onInputValidChanged(accountValid && passwordValid);
        }
    }

    public void initView(final Context context) {
        setOrientation(VERTICAL);
        // The three lookups below depend on this layout having been inflated into this view first.
        inflate(context, ResourceUtil.getLayoutId("mpg_view_account_password"), this);
        accountEt = findViewById(ResourceUtil.getId("et_account_name"));
        passwordEt = findViewById(ResourceUtil.getId("et_password"));
        randomAccountView = findViewById(ResourceUtil.getId("tv_random_account"));

        accountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null or fewer than 4 characters is invalid: "abc" gives false, "abcd" gives
                // true.
                accountValid = !TextUtils.isEmpty(s) && s.length() >= 4;
                notifyLoginPanelListener();
            }
        });
        passwordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passwords need at least 6 characters, so "12345" stays invalid and "123456"
                // becomes valid.
                passwordValid = !TextUtils.isEmpty(s) && s.length() >= 6;
                notifyLoginPanelListener();
            }
        });
        randomAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Clicks are ignored until a listener has been passed to setRandomAccountVisible.
                if (randomAccountListener != null) {
                    randomAccountListener.onClick();
                }
            }
        });

        EditTextFilter.addFilters(passwordEt);
    }

    public void setOnLoginPanelListener(OnLoginPanelListener listener) {
        this.loginPanelListener = listener;
    }

    /**
     * 获取账号输入
     */
    public String getAccountName() {
        // Returns an empty string rather than null when the field has no text.
        return TextUtils.isEmpty(accountEt.getText()) ? "" : accountEt.getText().toString();
    }

    /**
     * 获取密码输入
     */
    public String getPasssword() {
        return TextUtils.isEmpty(passwordEt.getText()) ? "" : passwordEt.getText().toString();
    }

    public void setAccountEtText(String account) {
        if (accountEt != null) {
            // setText fires the text watcher, so accountValid and the listener are refreshed; the
            // selection then puts the cursor after the last character.
            accountEt.setText(account);
            accountEt.setSelection(account.length());
        }
    }

    public void setPasswordEtText(String password) {
        if (passwordEt != null) {
            // As with the account field, the watcher re-evaluates passwordValid and the cursor
            // moves to the end.
            passwordEt.setText(password);
            passwordEt.setSelection(password.length());
        }
    }

    public void setAccountEtHint(String hint) {
        if (accountEt != null) {
            accountEt.setHint(hint);
        }
    }

    public void setPasswordEtHint(String hint) {
        if (passwordEt != null) {
            passwordEt.setHint(hint);
        }
    }

    public void setRandomAccountVisible(boolean visible, RandomAccountClickListener listener) {
        // The listener is stored whether or not the view is shown, and passing null stops clicks
        // being forwarded.
        randomAccountView.setVisibility(visible ? VISIBLE : GONE);
        this.randomAccountListener = listener;
    }

    /**
     * Exposes the raw fields so callers can attach their own behaviour; edits made through them
     * still run the validity watchers.
     */
    public EditText getAccountEt() {
        return accountEt;
    }

    public EditText getPasswordEt() {
        return passwordEt;
    }

    public interface RandomAccountClickListener {
        void onClick();
    }

}
