/*
 * Shows a login popup over the current activity through a single shared instance. The popup offers
 * two modes: quick login through MetaApp when it is installed, and phone number plus SMS code
 * otherwise. login stores the activity and callbacks, builds and attaches the view through
 * PopupHelper, then registers a lifecycle listener. Both paths end in hide plus the success
 * listener, or in loginCallback.loginFail. The views, current mode and addFlagsEnabled are shared
 * fields read by the anonymous listeners, GetCodeClickListener and the countdown. addFlagsEnabled
 * decides whether FLAG_NOT_FOCUSABLE is toggled on pause and resume.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.callback.LoginCallback;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.constants.MetaAccountResult;
import com.meta.android.mpg.analytics.UserEvents;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;
import com.meta.android.mpg.lifecycle.LifecycleLogger;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.Constants;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.ResultCallback;

import java.util.Map;

public final class PhoneLoginView {
    private static final String TAG = "sg4s4";

    private PhoneLoginView() {
    }

    /**
     * 登录成功（界面已关闭）
     */
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * loading makes that creation happen once. The lint suppression is needed because the instance
     * keeps views and an Activity in its fields.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final PhoneLoginView instance = new PhoneLoginView();
    }

    public static PhoneLoginView getInstance() {
        return SingletonHolder.instance;
    }

    // login view
    private View rootView;
    private LinearLayout loginLayout;
    private LinearLayout promptLayout;
    private LinearLayout phoneLayout;
    EditText phoneInput;
    private LinearLayout codeLayout;
    private EditText codeInput;
    TextView getCodeView;
    private Button enterButton;
    private TextView switchView;
    private ImageView closeView;
    private Button downloadButton;

    private Activity activity;
    private LoginTokenCallback loginCallback;
    private LoginSuccessListener successListener;
    private boolean quickLoginMode;
    private boolean addFlagsEnabled;
    private LifecycleLogger lifecycleListener;
    private TextWatcher phoneWatcher;

    /**
     * Reports the start and the success under type "2", where the phone path in loginByPhone uses
     * "3". On success it closes the popup before notifying successListener.
     */
    private void quickLogin(final Activity activity) {
        UserEvents.reportLogin("2", "", "");
        MetaAppLoginInvoker.invoke(activity, new LoginCallback() {
            @Override
            public void onLoginResult(boolean saveUser, String phone, String uuid, String sessionId, String accountToken) {
                UserEvents.reportLoginSuccess("2");
                hide(activity);
                if (PhoneLoginView.this.successListener != null) {
                    PhoneLoginView.this.successListener.onLoginSuccess();
                }
            }

            @Override
            public void onLoginFail(int code, String desc) {
                notifyLoginFail(code, desc);
            }
        });
    }

    /**
     * Any earlier listener is removed first, so repeated login calls leave one listener registered
     * with ActivityLifecycleMonitor.
     */
    private void registerActivityCallbacks() {
        if (lifecycleListener != null) {
            unregisterActivityCallbacks();
        }
        // On resume the not-focusable flag is cleared and on pause it is added back; both methods
        // act only while addFlagsEnabled is true.
        lifecycleListener = new LifecycleLogger() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                clearViewFlags();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                applyViewFlags();
            }
        };
        ActivityLifecycleMonitor.getInstance().addListener(lifecycleListener);
    }

    private void unregisterActivityCallbacks() {
        ActivityLifecycleMonitor.getInstance().removeListener(lifecycleListener);
    }

    private void setUpLoginView(final Activity activity) {
        // The current rootView is detached before findViews may replace it, so a repeated setup
        // does not attach the popup twice.
        PopupHelper.getInstance().removeView(activity, rootView);
        findViews(activity);
        // The starting mode follows whether MetaApp is installed; quickLoginMode is what the enter
        // button later reads to choose a path.
        if (MetaAppManager.getInstance().isInstalled()) {
            showQuickLoginMode(activity);
            quickLoginMode = true;
        } else {
            showPhoneLoginMode(activity);
            quickLoginMode = false;
        }
        // phone input
        if (phoneWatcher != null) {
            phoneInput.removeTextChangedListener(phoneWatcher);
        }
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables get-code only for exactly 11 characters: "13800000000" enables it, while
                // a 10- or 12-character entry disables it.
                getCodeView.setEnabled(!TextUtils.isEmpty(s) && s.length() == 11);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneInput.addTextChangedListener(phoneWatcher);
        // get code
        getCodeView.setOnClickListener(new GetCodeClickListener(this, activity));
        // Starts disabled. The saved phone is set by showPhoneLoginMode before the watcher is
        // added, so it does not enable get-code until the text changes.
        getCodeView.setEnabled(false);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickLoginMode) {
                    enterGameByMetaApp(activity);
                } else {
                    loginByPhone(activity);
                }
            }
        });
        // Toggles between modes. A request for quick login while MetaApp is missing shows the
        // download prompt instead and reverts to phone mode. addFlagsEnabled becomes true only
        // when phone mode is chosen here, and false on the prompt path.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickLoginMode = !quickLoginMode;
                if (quickLoginMode) {
                    if (MetaAppManager.getInstance().isInstalled()) {
                        showQuickLoginMode(activity);
                    } else {
                        loginLayout.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.VISIBLE);
                        // MetaApp is missing: show the download prompt and stay in phone login
                        quickLoginMode = false;
                        addFlagsEnabled = false;
                    }
                } else {
                    addFlagsEnabled = true;
                    showPhoneLoginMode(activity);
                }
            }
        });
        // Closing the prompt returns to the login layout without changing the mode fields.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLayout.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.GONE);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetaAppManager.getInstance().download(activity);
            }
        });
        // Shared by both inputs: focus clears FLAG_NOT_FOCUSABLE so the popup window can receive
        // typing, and losing focus sets the flag again.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PopupHelper.getInstance().clearViewFlags(activity, rootView, 2, new int[]{WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE});
                } else {
                    PopupHelper.getInstance().addViewFlags(activity, rootView, 2, new int[]{WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE});
                }
            }
        };
        phoneInput.setOnFocusChangeListener(focusChangeListener);
        codeInput.setOnFocusChangeListener(focusChangeListener);
        PopupHelper.getInstance().attachView(activity, rootView, 2);
    }

    /**
     * A null argument keeps the callback stored by an earlier login call rather than clearing it.
     */
    private void setCallbacks(LoginTokenCallback loginCallback, LoginSuccessListener successListener) {
        if (loginCallback != null) {
            this.loginCallback = loginCallback;
        }
        if (successListener != null) {
            this.successListener = successListener;
        }
    }

    private void findViews(Activity activity) {
        // Inflate on first use and again for a new activity. The views are looked up again every
        // time because setUpLoginView calls this before wiring listeners.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceUtils.inflateLayout(activity, "mpg_account_view_phone_login");
        }
        loginLayout = rootView.findViewById(ResourceUtils.getId(activity, "loginLayout"));
        phoneLayout = rootView.findViewById(ResourceUtils.getId(activity, "phoneLayout"));
        phoneInput = rootView.findViewById(ResourceUtils.getId(activity, "phoneEt"));
        codeLayout = rootView.findViewById(ResourceUtils.getId(activity, "codeLayout"));
        codeInput = rootView.findViewById(ResourceUtils.getId(activity, "codeEt"));
        getCodeView = rootView.findViewById(ResourceUtils.getId(activity, "getCodeTv"));
        enterButton = rootView.findViewById(ResourceUtils.getId(activity, "enterBtn"));
        switchView = rootView.findViewById(ResourceUtils.getId(activity, "switchTv"));

        promptLayout = rootView.findViewById(ResourceUtils.getId(activity, "promptLayout"));
        closeView = rootView.findViewById(ResourceUtils.getId(activity, "closeIv"));
        downloadButton = rootView.findViewById(ResourceUtils.getId(activity, "downloadBtn"));
    }

    /**
     * When MetaApp is installed but not running, this only tries to start it; quickLogin is not
     * called on that path. An installed MetaApp that cannot start is reported through
     * notifyLoginFail.
     */
    private void enterGameByMetaApp(Activity activity) {
        MetaAppManager metaAppManager = MetaAppManager.getInstance();
        if (!metaAppManager.isInstalled()) {
            Logger.log(TAG, "MetaApp is not installed ");
            notifyLoginFail(Constants.CODE_ERROR_UNINSTALL_META_APP, "uninstall metaApp");
            return;
        }

        if (metaAppManager.isRunning()) {
            Logger.log(TAG, "inside");
            quickLogin(activity);
        } else {
            if (!metaAppManager.startMetaApp(activity)) {
                Logger.log("unable start metaapp");
                notifyLoginFail(Constants.CODE_ERROR_START_META_APP, "unable to start metaApp");
            }
        }
    }

    /**
     * Both fields must be non-empty after trimming; the first empty one is reported by a toast and
     * nothing is sent.
     */
    private void loginByPhone(final Activity activity) {
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_please_input_phone"));
            return;
        }
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_please_input_code"));
            return;
        }
        UserEvents.reportLogin("3", "", "");
        LoginApi.loginByPhone(phone, code, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map response) {
                // The code field is emptied on every outcome, so each new attempt needs a code
                // typed again.
                clearCodeInput();
                try {
                    // Success requires the map's "returnType" to equal "SUCCESS". A null map or
                    // any other value reports CODE_LOGIN_FAIL_PHONE.
                    if (response == null || !"SUCCESS".equals(response.get("returnType"))) {
                        Logger.log("loginByPhone fail", response);
                        onLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_PHONE, "login fail by phone");
                        return;
                    }
                    Logger.log("loginByPhone success");
                    // The phone is stored before the user info, so showPhoneLoginMode can prefill
                    // it on the next login.
                    UserInfoStore.getInstance().setPhone(phone);
                    // save user info
                    saveUserInfo(response);
                    // hide login UI
                    hide(activity);
                    if (successListener != null) {
                        successListener.onLoginSuccess();
                    }
                } catch (Throwable tr) {
                    Logger.log("loginByPhone", tr);
                    onLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_PHONE, "login fail by phone");
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.log("loginByPhone", message);
                clearCodeInput();
                // A transport failure maps to CODE_LOGIN_FAIL_REQUEST_FAIL, which keeps it apart
                // from a rejected phone or code.
                onLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_REQUEST_FAIL, "login fail request fail");
            }
        });
    }

    private void onLoginFail(int errorCode, String errorMsg) {
        notifyLoginFail(errorCode, errorMsg);
    }

    /**
     * With no stored callback, the failure is dropped silently.
     */
    private void notifyLoginFail(int errorCode, String errorMsg) {
        if (loginCallback != null) {
            loginCallback.loginFail(errorCode, errorMsg);
        }
    }

    /**
     * Clears the verification code input after a login attempt.
     */
    private void clearCodeInput() {
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    /**
     * Missing keys give null values that are passed on to UserInfoStore; a non-String value makes
     * the cast throw.
     */
    private void saveUserInfo(Map response) {
        String uuid = (String) response.get("uuid");
        String sessionId = (String) response.get("sessionId");
        String userName = (String) response.get("userName");
        String icon = (String) response.get("userIcon");
        UserInfoStore.getInstance().setUserInfo(uuid, sessionId, userName, icon);
    }

    void startCountDown(final Context context) {
        // Runs for 60000 ms and ticks each second; the label shows whole seconds left, for example
        // 45200 ms gives 45.
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(ResourceUtils.getFormattedString(context, "mpg_get_verify_code_countdown", millisUntilFinished / 1000));
            }

            // Restores clickability and re-applies the 11-character rule to the current text, so
            // get-code is enabled only when the number is still valid.
            public void onFinish() {
                getCodeView.setClickable(true);
                getCodeView.setText(ResourceUtils.getString(context, "mpg_get_verify_code_again"));
                String phoneNumber = phoneInput.getText().toString().trim();
                getCodeView.setEnabled(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11);
            }
        };
        timer.start();
    }

    private void showQuickLoginMode(Context context) {
        phoneLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        enterButton.setText(ResourceUtils.getString(context, "mpg_quick_login"));
        switchView.setText(ResourceUtils.getString(context, "mpg_phone_login"));
    }

    /**
     * A non-empty saved phone overwrites whatever the phone field held.
     */
    private void showPhoneLoginMode(Context context) {
        phoneLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        enterButton.setText(ResourceUtils.getString(context, "mpg_enter_game"));
        switchView.setText(ResourceUtils.getString(context, "mpg_quick_login"));
        String savedPhone = UserInfoStore.getInstance().getPhone();
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
        }
    }

    /**
     * The order matters: activity and callbacks are stored before setup, and setup runs before the
     * lifecycle listener exists. applyViewFlags and clearViewFlags use the stored activity.
     */
    public void login(Activity activity, LoginTokenCallback loginCallback, LoginSuccessListener successListener) {
        Logger.log(TAG, "LoginImpl login", activity, loginCallback);
        this.activity = activity;
        setCallbacks(loginCallback, successListener);
        setUpLoginView(activity);
        registerActivityCallbacks();
    }

    /**
     * Detaches the popup and stops lifecycle flag handling; the stored activity and callbacks stay
     * set.
     */
    public void hide(Activity activity) {
        PopupHelper.getInstance().removeView(activity, rootView);
        unregisterActivityCallbacks();
    }

    /**
     * Called on activity pause, and public for outside callers. It does nothing unless phone mode
     * was chosen through the switch view.
     */
    public void applyViewFlags() {
        if (addFlagsEnabled) {
            Logger.log(TAG, "viewAddFlags");
            PopupHelper.getInstance().addViewFlags(activity, rootView, 2, new int[]{WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE});
        }
    }

    public void clearViewFlags() {
        if (addFlagsEnabled) {
            Logger.log(TAG, "viewAddFlags  Clear");
            PopupHelper.getInstance().clearViewFlags(activity, rootView, 2, new int[]{WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE});
        }
    }
}
