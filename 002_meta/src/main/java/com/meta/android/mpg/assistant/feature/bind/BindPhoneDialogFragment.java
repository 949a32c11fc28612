/*
 * Dialog that binds a first phone number to the account or changes the bound one, moving through
 * three UiState steps within one layout. show() puts the mode, the closeable flag and the source
 * into the arguments, and onCreate reads them back together with the current AccountInfo.
 * initViews wires the buttons and picks the first step. The Next button sends the phone and SMS
 * code from SmsVerifyCodeView to BindPhonePresenterImpl and calls bindPhone or verifyOldPhone
 * depending on the current step. The result callback and VerifyListener are passed through
 * setters, not through the arguments Bundle.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.MvpFragment;
import com.meta.android.mpg.mix.channel.ChannelManager;
import com.meta.android.mpg.mix.event.EventDispatcher;
import com.meta.android.mpg.mix.guest.GuestManager;
import com.meta.android.mpg.mix.listener.VerifyListener;
import com.meta.android.mpg.mix.log.DebugLog;
import com.meta.android.mpg.mix.login.LoginLauncher;
import com.meta.android.mpg.mix.user.UserManager;
import com.meta.android.mpg.mix.widget.BaseClickListener;

public class BindPhoneDialogFragment extends MvpFragment<BindPhonePresenterImpl> implements BindPhoneView {

    public static final String TAG = BindPhoneDialogFragment.class.getSimpleName();
    private static final String EXTRA_IS_MODIFY = "EXTRA_IS_MODIFY";
    private static final String EXTRA_CAN_CLOSE = "EXTRA_CAN_CLOSE";
    private static final String EXTRA_FROM = "EXTRA_FROM";
    /**
     * Selects the first step, read from the arguments: true starts by confirming the old phone,
     * false starts with a first bind.
     */
    private boolean isModify = false;

    private TextView titleView;
    private TextView descView;
    private SmsVerifyCodeView verifyCodeView;
    private TextView nextButton;
    private ImageView closeButton;
    private TextView switchAccountView;
    /**
     * The current step; updateUi sets it and onNextClick reads it to choose which request to send.
     */
    private UiState uiState;

    /**
     * Taken in onCreate; its phoneNumber fills in the old-phone step.
     */
    private AccountInfo accountInfo;

    private ResultCallback resultCallback;
    private VerifyListener verifyListener;

    private boolean canClose;
    /**
     * The source tag from the arguments, "user_center" if the key is missing; only "after_login"
     * can show the switch-account link, and the tag is passed to bindPhone for reporting.
     */
    private String from;

    /**
     * 游客、登录渠道不为 2，或不是登录后弹出时，不显示切换账号
     */
    private boolean shouldHideSwitchAccount() {
        // Any single condition is enough to hide the link: a non-guest on channel 2 who opened the
        // dialog from "user_center" still does not see it.
        boolean isTourist = GuestManager.getInstance().isGuest();
        return isTourist
                || ChannelManager.getInstance().getChannelInfo().channelType != 2
                || !"after_login".equals(from);
    }

    /**
     * 绑定手机号的UI状态：首次绑定手机号/修改（绑定）手机号:校验原手机号或者绑定新手机号
     */
    public enum UiState {
        BIND_PHONE(1, "mpg_bind_phone", "mpg_bind_phone_desc"),
        MODIFY_BIND_PHONE_CONFIRM(2, "mpg_modify_phone", "mpg_input_phone_has_bind"),
        MODIFY_BIND_HONE_BIND(3, "mpg_modify_phone", "mpg_input_phone_new_to_bind");

        /**
         * These are resource names, not ids; setTitle and setDesc turn them into ids through
         * ResourceUtils.getStringId each time.
         */
        private String titleStrResName;
        private String descStrResName;
        private int key;

        UiState(int key, String titleStrResName, String descStrResName) {
            this.key = key;
            this.titleStrResName = titleStrResName;
            this.descStrResName = descStrResName;
        }

        public String getTitleStrResName() {
            return titleStrResName;
        }

        public String getDescStrResName() {
            return descStrResName;
        }

        public int getKey() {
            return key;
        }

        /**
         * Returns null for a key that matches no step, such as 0 or 4.
         */
        public static UiState getByKey(int key) {
            for (UiState state : UiState.values()) {
                if (state.key == key) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * The field is recorded last, after the title, the description and the code view have been
     * updated.
     */
    private void updateUi(UiState uiState) {
        setTitle(uiState);
        setDesc(uiState);
        updateVerifyCodeView(uiState);
        this.uiState = uiState;
    }

    /**
     * 根据UI状态更新验证码-以及验证码所属手机号的UI状态的显示
     */
    private void updateVerifyCodeView(UiState uiState) {
        // Only the old-phone check requests its code with type LOGIN; both binding steps use
        // BIND_PHONE.
        verifyCodeView.setVerifyCodeType(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM ?
                VerifyCodeType.LOGIN : VerifyCodeType.BIND_PHONE);
        if (uiState == UiState.MODIFY_BIND_PHONE_CONFIRM) {
            // 需要先校验原手机号，将原手机号带入
            verifyCodeView.fillPhoneNumber(accountInfo.phoneNumber, true);
        } else {
            // Clearing both inputs makes the new-number step start empty, so the old phone just
            // verified is not shown there.
            verifyCodeView.resetPhoneNumber();
            verifyCodeView.resetVerifyCode();
        }

        verifyCodeView.setPhoneEditTextHint(ResourceUtils.getStringId(
                uiState == UiState.MODIFY_BIND_PHONE_CONFIRM ? "mpg_hint_phone_to_unbind" :
                        "mpg_hint_phone_new_to_bind"));
    }

    private void setTitle(UiState uiState) {
        titleView.setText(ResourceUtils.getStringId(uiState.titleStrResName));
    }

    private void setDesc(UiState uiState) {
        descView.setText(ResourceUtils.getStringId(uiState.descStrResName));
    }

    /**
     * Next按钮的点击事件分发
     */
    private void onNextClick() {
        // Steps 1 and 3 both bind; the flag tells the presenter whether this is a change (step 3)
        // or a first bind (step 1).
        if (uiState == UiState.BIND_PHONE || uiState == UiState.MODIFY_BIND_HONE_BIND) {
            // 更新或首次绑定手机号
            presenter.bindPhone(uiState == UiState.MODIFY_BIND_HONE_BIND,
                    verifyCodeView.getPhoneNumber(), verifyCodeView.getVerifyCode(), from);
        } else if (uiState == UiState.MODIFY_BIND_PHONE_CONFIRM) {
            // 校验是否是在绑定的手机号
            presenter.verifyOldPhone(verifyCodeView.getPhoneNumber(), verifyCodeView.getVerifyCode());
        }
    }

    public static void show(FragmentManager fragmentManager,
                            boolean isModify,
                            String from,
                            boolean canClose,
                            ResultCallback resultCallback,
                            VerifyListener verifyListener) {
        BindPhoneDialogFragment dialogFragment = new BindPhoneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_MODIFY, isModify);
        bundle.putBoolean(EXTRA_CAN_CLOSE, canClose);
        bundle.putString(EXTRA_FROM, from);
        dialogFragment.setArguments(bundle);
        dialogFragment.setResultCallback(resultCallback);
        dialogFragment.setVerifyListener(verifyListener);
        // Adds the fragment under TAG, the simple class name.
        dialogFragment.show(fragmentManager, TAG);
    }

    public static void show(FragmentManager fragmentManager,
                            boolean isModify,
                            String from) {
        // Short form: the dialog can be closed, with no result callback and no VerifyListener.
        show(fragmentManager, isModify, from, true, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: modify mode off, canClose false and from
        // null, which hides the switch-account link.
        if (getArguments() != null) {
            isModify = getArguments().getBoolean(EXTRA_IS_MODIFY, false);
            canClose = getArguments().getBoolean(EXTRA_CAN_CLOSE, true);
            from = getArguments().getString(EXTRA_FROM, "user_center");
        }
        // Read here so that updateVerifyCodeView has phoneNumber ready when the dialog starts in
        // modify mode.
        accountInfo = UserManager.getInstance().getAccountInfo();
        DebugLog.onBindPhoneShow(isModify, from);
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    @Override
    protected boolean isUseTitleBar() {
        return false;
    }

    @Override
    protected boolean isUseProgressBar() {
        return false;
    }

    @Override
    protected BindPhonePresenterImpl createPresenter() {
        return new BindPhonePresenterImpl(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_bind_phone");
    }

    @Override
    protected void initViews() {
        // Views are looked up by resource name, so these ids must exist in the
        // mpg_account_bind_phone layout.
        titleView = getView().findViewById(ResourceUtils.getId("tv_title"));
        descView = getView().findViewById(ResourceUtils.getId("tv_desc"));
        verifyCodeView = getView().findViewById(ResourceUtils.getId("sms_code_view"));
        nextButton = getView().findViewById(ResourceUtils.getId("tv_next"));
        closeButton = getView().findViewById(ResourceUtils.getId("iv_close"));
        switchAccountView = getView().findViewById(ResourceUtils.getId("tvSwitchAccount"));
        nextButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                onNextClick();
            }
        });
        closeButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                // Closing reports false before dismissing; the callback is optional.
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                dismiss();
            }
        });
        switchAccountView.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                // Dismisses first, then opens login and passes on the stored VerifyListener, which
                // is null when the short show() was used.
                dismiss();
                LoginLauncher.getInstance().launch(getActivity(), 3,
                        false, verifyListener);
            }
        });
        // Visibility is set only here, so the close button and the switch-account rule do not
        // change while the dialog is open.
        closeButton.setVisibility(canClose ? View.VISIBLE : View.GONE);
        switchAccountView.setVisibility(shouldHideSwitchAccount() ? View.GONE : View.VISIBLE);
        // updateUi needs verifyCodeView and accountInfo, so it runs after the views are looked up
        // and after onCreate.
        updateUi(isModify ? UiState.MODIFY_BIND_PHONE_CONFIRM : UiState.BIND_PHONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getPageTag() {
        return TAG;
    }

    @Override
    public void onBindPhoneSuccess() {
        // Reports true, sends event 1004 through EventDispatcher, shows a toast, then closes.
        if (resultCallback != null) {
            resultCallback.onResult(true);
        }
        EventDispatcher.getInstance().dispatch(1004);
        showToast("成功绑定手机号");
        dismiss();
    }

    @Override
    public void onVerifyOldPhoneSuccess() {
        // Moves from confirming the old phone to binding a new one, which clears the code view's
        // inputs.
        updateUi(UiState.MODIFY_BIND_HONE_BIND);
    }

    /**
     * Receives false when the close button is pressed and true from onBindPhoneSuccess.
     */
    public interface ResultCallback {

        void onResult(boolean success);

    }
}
