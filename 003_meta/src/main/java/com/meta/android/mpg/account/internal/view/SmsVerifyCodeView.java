/*
 * Builds a vertical phone-number and SMS-code form, reports through OnLoginPanelListener whether
 * both fields hold enough characters, and sends the code. The get-code button runs
 * requestVerifyCode, which checks phone length and protocolAgreed, disables the button and asks
 * AccountManager to send a code of the configured VerifyCodeType; a successful send starts a
 * 60-second countdown that relabels and later re-enables the button. A fixed number can replace
 * the typed one: the field is disabled and shows it raw or masked. setVerifyCodeType must precede
 * any request, since its name is read each time.
 */
package com.meta.android.mpg.account.internal.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.widget.SimpleTextWatcher;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * 手机号+验证码输入
 */
public class SmsVerifyCodeView extends LinearLayout {

    EditText phoneEt, verifyCodeEt;

    TextView getCodeButton;

    private OnLoginPanelListener loginPanelListener;

    /**
     * Validity flags written by the two text watchers; both stay false until their fields are
     * edited.
     */
    private boolean phoneValid = false, verifyCodeValid = false;

    VerifyCodeType verifyCodeType;

    public SmsVerifyCodeView(Context context) {
        this(context, null);
    }

    /**
     * When non-empty, overrides phoneEt for sending and for getPhoneNumber, so a disabled field
     * showing a masked number still sends the full one.
     */
    String fixedPhoneNumber;

    /**
     * Gate checked in requestVerifyCode; stays false until setProtocolAgree(true) is called.
     */
    boolean protocolAgreed = false;

    public SmsVerifyCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void requestVerifyCode() {
        // Only the length is checked: 10 characters gets the toast, 11 or more goes on.
        final String phone = TextUtils.isEmpty(fixedPhoneNumber) ? phoneEt.getText().toString() : fixedPhoneNumber;
        if (phone.length() < 11) {
            ToastUtil.show(getContext(), "请输入正确的手机号码");
            return;
        }
        // Focus moves to the code field before the protocol check, so it moves even when the
        // request is then refused.
        verifyCodeEt.requestFocus();
        verifyCodeEt.setSelection(verifyCodeEt.getText().length());
        if (!protocolAgreed) {
            ToastUtil.show(ResourceUtil.getString("mpg_check_agree_agreement"));
            return;
        }
        // Disabled before the asynchronous send so repeated taps cannot fire several requests;
        // every callback path either re-enables it or starts the countdown, which keeps it
        // disabled.
        getCodeButton.setEnabled(false);
        EventReporter.reportSendSmsCode(verifyCodeType.name());
        AccountManager.getInstance().sendVerifyCode(verifyCodeType, phone, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // true means the code was sent; false is reported as a failure and frees the
                // button for another try.
                if (data) {
                    EventReporter.reportSendSmsCodeResult(verifyCodeType.name(), "success", "发送成功");
                    startCountDown();
                } else {
                    EventReporter.reportSendSmsCodeResult(verifyCodeType.name(), "failed", "发送失败");
                    getCodeButton.setEnabled(true);
                }
                ToastUtil.show(getContext(), data ? "验证码发送成功" : "验证码发送失败");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                getCodeButton.setEnabled(true);
                EventReporter.reportSendSmsCodeResult(verifyCodeType.name(), "failed", errorMessage);
                // With no network the request goes through verifyThenRequestCode; otherwise the
                // server's message is shown.
                if (!NetworkUtil.isNetworkAvailable()) {
                    verifyThenRequestCode(null);
                } else {
                    ToastUtil.show(getContext(), errorMessage);
                }
            }
        });
    }

    private void verifyThenRequestCode(Activity activity) {
        // Posts to the main thread and hands DialogHelper the activity and a runnable that calls
        // requestVerifyCode again, which repeats all of its checks.
        ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(activity, () -> requestVerifyCode()));
    }

    private void notifyLoginPanelListener() {
        if (loginPanelListener != null) {
            // Reports the AND of both flags; with no listener set, the change is dropped.
            loginPanelListener.onInputValidChanged(phoneValid && verifyCodeValid);
        }
    }

    CountDownTimer countDownTimer;

    void startCountDown() {
        // Cancelling any earlier timer keeps a single countdown updating the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCodeButton.setEnabled(false);
        // 60000 ms in total with 1000 ms ticks; the label shows whole seconds by integer division,
        // so 59999 ms shows 59.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(ResourceUtil.getFormatString("mpg_get_verify_code_countdown",
                        new Object[]{millisUntilFinished / 1000}));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(ResourceUtil.getString("mpg_get_verify_code_again"));
                // Reads the displayed text, not fixedPhoneNumber; a masked number such as
                // 123****8901 is 11 characters, so it also re-enables the button.
                String phone = phoneEt.getText().toString().trim();
                // Re-enabled for 11 or more trimmed characters, matching the rule behind phoneValid.
                getCodeButton.setEnabled(!TextUtils.isEmpty(phone) && phone.length() >= 11); //Enable the button again if a valid phone number is available.
            }
        };
        countDownTimer.start();
    }

    private String maskPhone(String source) {
        // Anything other than exactly 11 characters yields an empty string.
        if (TextUtils.isEmpty(source) || source.length() != 11) {
            return "";
        }
        // 取前三位和后四位
        StringBuilder stringBuilder = new StringBuilder();
        // For 12345678901 this appends 123, then ****, then 8901, giving 123****8901.
        stringBuilder.append(source.substring(0, 3));
        stringBuilder.append("****");
        stringBuilder.append(source.substring(7, 11));
        return stringBuilder.toString();
    }

    public void initView(final Context context) {
        setOrientation(VERTICAL);
        inflate(context, ResourceUtil.getLayoutId("mpg_view_sms_verify_code"), this);
        phoneEt = findViewById(ResourceUtil.getId("et_phone_number"));
        verifyCodeEt = findViewById(ResourceUtil.getId("et_verify_code"));
        getCodeButton = findViewById(ResourceUtil.getId("btn_get_verify_code"));

        phoneEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires on setText from setFixedPhone, clearFixedPhone and resetAll, so the
                // flag follows whatever the field displays.
                phoneValid = !TextUtils.isEmpty(s) && s.length() >= 11;
                notifyLoginPanelListener();
            }
        });
        verifyCodeEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCodeValid = !TextUtils.isEmpty(s) && s.length() >= 4;
                notifyLoginPanelListener();
            }
        });
        // Repeated taps are held back only by requestVerifyCode disabling the button.
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    public void setProtocolAgree(boolean isAgree) {
        this.protocolAgreed = isAgree;
    }

    public void setVerifyCodeType(VerifyCodeType verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }

    public void setOnLoginPanelListener(OnLoginPanelListener listener) {
        this.loginPanelListener = listener;
    }

    public String getPhoneNumber() {
        // A fixed number wins; otherwise the typed text, or an empty string when there is none.
        return (TextUtils.isEmpty(fixedPhoneNumber) ? (TextUtils.isEmpty(phoneEt.getText()) ? "" : phoneEt.getText().toString()) : fixedPhoneNumber);
    }

    public String getVerifyCode() {
        return TextUtils.isEmpty(verifyCodeEt.getText()) ? "" : verifyCodeEt.getText().toString();
    }

    public void setPhoneEditTextHint(String hint) {
        if (phoneEt != null) {
            phoneEt.setHint(hint);
        }
    }

    /**
     * The caller supplies the displayed form, and the watcher judges phoneValid from maskedPhone,
     * not from phoneNumber.
     */
    public void setFixedPhone(String phoneNumber, String maskedPhone) {
        if (phoneEt != null) {
            fixedPhoneNumber = phoneNumber;
            phoneEt.setEnabled(false);
            phoneEt.setText(maskedPhone);
        }
    }

    public void setFixedPhone(String phoneNumber, boolean isMask) {
        if (phoneEt != null) {
            fixedPhoneNumber = phoneNumber;
            phoneEt.setEnabled(false);
            // If masking is asked for but the number is not 11 characters, the field is left
            // empty, so phoneValid turns false while fixedPhoneNumber is still set.
            phoneEt.setText(isMask ? maskPhone(phoneNumber) : phoneNumber);
        }
    }

    public void clearFixedPhone() {
        if (phoneEt != null) {
            // Clearing the text makes phoneValid false through the watcher, and typed input is
            // used again for requests.
            fixedPhoneNumber = null;
            phoneEt.setEnabled(true);
            phoneEt.setText("");
            phoneEt.requestFocus();
        }
    }

    public void setPhoneEtFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        if (phoneEt != null) {
            phoneEt.setOnFocusChangeListener(focusChangeListener);
        }
    }

    public void setVerifyCodeEtFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        if (verifyCodeEt != null) {
            verifyCodeEt.setOnFocusChangeListener(focusChangeListener);
        }
    }

    /**
     * Returns the form to its initial look: both flags become false through the watchers, the
     * button gets its default label, and the timer is cancelled so a pending onFinish cannot
     * relabel it. fixedPhoneNumber, protocolAgreed and phoneEt's enabled state are left unchanged.
     */
    public void resetAll() {
        phoneEt.setText("");
        verifyCodeEt.setText("");
        getCodeButton.setText(ResourceUtil.getString("mpg_get_verify_code"));
        getCodeButton.setEnabled(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
