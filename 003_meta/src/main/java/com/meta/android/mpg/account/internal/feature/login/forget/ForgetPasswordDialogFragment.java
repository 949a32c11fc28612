/*
 * Drives a four-step password recovery dialog: captcha and account entry, SMS code check, new
 * password entry, and a success page. Each step is a UiState. Its layout is inflated once into the
 * shared container and cached by key, while the header title, next-button label and back arrow are
 * reset on every switch. The next button reads the current step's cached view and hands the input
 * to the presenter. The presenter answers through ForgetPasswordView, and each callback advances
 * to state.nextState(). In modify mode the account comes from the current account, and the last
 * step starts a login.
 */
package com.meta.android.mpg.account.internal.feature.login.forget;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.feature.login.AccountChangeNotifier;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.CaptchaImageView;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.SpanBuilder;

public class ForgetPasswordDialogFragment extends BaseMvpDialogFragment<ForgetPasswordPresenter> implements ForgetPasswordView {
    public static final String TAG = ForgetPasswordDialogFragment.class.getSimpleName();

    private ImageView backView;
    private TextView titleView;
    private TextView nextView;
    private FrameLayout container;

    /**
     * Inflated step layouts keyed by UiState.key. Reusing them keeps typed input when the user
     * goes back and forth. The submit methods read their fields from here, so a step must have
     * been shown before its submit runs.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    /**
     * Current step, changed only in applyState. Every presenter callback advances from it, so each
     * callback assumes the step that made the request is still showing.
     */
    private UiState state = UiState.IMAGE_CODE;
    /**
     * Stays true unless the arguments say otherwise. In modify mode the account field is locked to
     * the current account, and the first two steps use the modify-password title.
     */
    private boolean isModify = true;

    /**
     * Read once when the fragment is constructed; it is used only to prefill the account field in
     * modify mode.
     */
    private final AccountInfo accountInfo = AccountManager.getInstance().getAccount();

    /**
     * The modify title replaces the state's own title only for the first two steps. For example,
     * RESET_PASSWORD shows its own title in either mode.
     */
    private String getTitle(UiState state) {
        if (state == UiState.IMAGE_CODE || state == UiState.SMS_CODE) {
            if (isModify) {
                return ResUtils.getString("mpg_modify_password");
            }
        }
        return ResUtils.getString(state.titleStrResName);
    }

    /**
     * Updates the header, swaps in the step's layout, then records the state. setupViews must have
     * found the header views before the first call.
     */
    private void applyState(UiState state) {
        titleView.setText(getTitle(state));
        nextView.setText(ResUtils.getString(state.nextBtnStrResName));
        backView.setVisibility(state.showBack ? View.VISIBLE : View.GONE);
        inflateState(state);
        this.state = state;
    }

    /**
     * Clears the container before adding, since a cached root is reused on every visit. bindState
     * runs on every entry, not just on first inflation, so bindings see the latest presenter
     * fields.
     */
    private void inflateState(UiState state) {
        container.removeAllViews();
        View root = viewCache.get(state.key);
        if (root == null) {
            root = LayoutInflater.from(getActivity()).inflate(ResUtils.getLayoutId(state.layoutName), null);
            viewCache.put(state.key, root);
        }
        bindState(root, state);
        container.addView(root);
    }

    /**
     * RESET_PASSWORD gets no binding here; its fields are read only on submit.
     */
    private void bindState(View root, UiState state) {
        if (state == UiState.IMAGE_CODE) {
            // Tapping change asks the captcha view for a new code, and submitImageCode compares
            // against that code.
            root.findViewById(ResUtils.getId("btn_change")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CaptchaImageView) root.findViewById(ResUtils.getId("iv_image_code"))).refresh();
                }
            });
            EditText etAccount = root.findViewById(ResUtils.getId("et_account"));
            // The field is disabled and unfocusable so the prefilled account cannot be edited.
            if (isModify) {
                etAccount.setEnabled(false);
                etAccount.setFocusable(false);
                etAccount.setText(accountInfo.account);
            }
        } else if (state == UiState.SMS_CODE) {
            // The phone number and masked phone come from the presenter, set by checkBindPhone
            // before onPhoneBound moves to this step. The protocol box is preset to agreed, and
            // the code type marks the request as password recovery.
            SmsVerifyCodeView smsLoginView = root.findViewById(ResUtils.getId("sms_login_view"));
            smsLoginView.setProtocolAgree(true);
            smsLoginView.setVerifyCodeType(VerifyCodeType.FORGET_PASSWORD);
            smsLoginView.setFixedPhone(
                presenter.phoneNumber,
                presenter.maskedPhone
            );
        } else if (state == UiState.RESET_SUCCESS) {
            TextView tvContent = root.findViewById(ResUtils.getId("tv_content"));
            tvContent.setText(buildSuccessMessage());
        }
    }

    /**
     * Highlights the account that passed the bind check, taken from the presenter rather than from
     * the input field.
     */
    private CharSequence buildSuccessMessage() {
        return new SpanBuilder.SpannableBuilder()
                .append("恭喜你，操作成功，账号")
                .append(presenter.account)
                .color("#FF7222")
                .append("的新密码已经设置成功，请牢记").build();
    }

    /**
     * Dispatches on the current step. On the success page, next closes the dialog. In modify mode
     * it then opens a login, and a successful login is passed to AccountChangeNotifier.
     */
    private void onNextClick() {

        if (state == UiState.IMAGE_CODE) {
            submitImageCode();
        } else if (state == UiState.SMS_CODE) {
            submitSmsCode();
        } else if (state == UiState.RESET_PASSWORD) {
            submitResetPassword();
        } else {
            dismiss();
            if (isModify) {
                LoginManager.getInstance().login(getActivity(), 2, true, new LoginResultCallback() {
                    @Override
                    public void loginSuccess(UserInfo userInfo) {
                        AccountChangeNotifier.getInstance().notifyAccountChanged(userInfo);
                    }

                    @Override
                    public void loginFail(int errorCode, String errorMsg) {
                    }
                });
            }
        }
    }

    /**
     * Passes both password fields to the presenter as typed; the empty and match checks happen
     * there.
     */
    private void submitResetPassword() {
        View root = viewCache.get(UiState.RESET_PASSWORD.key);
        EditText inputNewPassword = root.findViewById(ResUtils.getId("et_new_password"));
        String newPass = inputNewPassword.getText().toString();
        EditText inputConfirmPassword = root.findViewById(ResUtils.getId("et_password"));
        String confirmPass = inputConfirmPassword.getText().toString();
        presenter.resetPassword(newPass, confirmPass);
    }

    /**
     * The empty-code check is left to the presenter.
     */
    private void submitSmsCode() {
        View root = viewCache.get(UiState.SMS_CODE.key);
        SmsVerifyCodeView smsLoginView = root.findViewById(ResUtils.getId("sms_login_view"));
        String smsCode = smsLoginView.getVerifyCode();
        presenter.verifySmsCode(smsCode);
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: empty account, empty
     * captcha input, then an exact, case-sensitive comparison with the captcha's current code.
     * Only input that passes all three reaches the presenter's bind check.
     */
    private void submitImageCode() {
        View root = viewCache.get(UiState.IMAGE_CODE.key);
        EditText etAccount = root.findViewById(ResUtils.getId("et_account"));
        String account = etAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("账号不能为空");
            return;
        }
        EditText etVerifyCode = root.findViewById(ResUtils.getId("et_verify_code"));
        String verifyCode = etVerifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("图片验证码不能为空");
            return;
        }
        CaptchaImageView imageCode = root.findViewById(ResUtils.getId("iv_image_code"));
        if (!verifyCode.equals(imageCode.getCaptchaCode())) {
            showToast("图片验证码错误");
            return;
        }
        presenter.checkBindPhone(account);
    }

    /**
     * Steps back one key. From IMAGE_CODE (key 1) the previous key is 0, so preState returns null
     * and the dialog closes. The back arrow is hidden on RESET_SUCCESS, so that step is left only
     * through next.
     */
    private void onBackClick() {
        UiState preState = state.preState();
        if (preState == null) {
            dismiss();
            return;
        }
        applyState(preState);
    }

    /**
     * The flag travels in the arguments bundle so onCreate can read it back.
     */
    public static void show(FragmentManager manager, boolean isModify) {
        ForgetPasswordDialogFragment fragment = new ForgetPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_MODIFY", isModify);
        fragment.setArguments(bundle);
        fragment.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field keeps its default of true.
        if (getArguments() != null) {
            isModify = getArguments().getBoolean("EXTRA_IS_MODIFY");
        }
        EventReporter.reportForgetPasswordShow(isModify);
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
    protected void onFirstShow() {

    }

    /**
     * Moves one step forward from the current state, here SMS_CODE (2) to RESET_PASSWORD (3).
     */
    @Override
    public void onSmsCodeVerified() {
        UiState nextState = state.nextState();
        applyState(nextState);
    }

    /**
     * Moves from RESET_PASSWORD (3) to RESET_SUCCESS (4); the success text reads the account from
     * the presenter.
     */
    @Override
    public void onPasswordReset(String account) {
        UiState nextState = state.nextState();
        applyState(nextState);
    }

    /**
     * Moves from IMAGE_CODE (1) to SMS_CODE (2). The presenter's phone fields are already set when
     * this runs, so bindState can read them.
     */
    @Override
    public void onPhoneBound(String maskedPhone) {
        UiState nextState = state.nextState();
        applyState(nextState);
    }

    @Override
    protected ForgetPasswordPresenter createPresenter() {
        return new ForgetPasswordPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_account_forget_password");
    }

    /**
     * Views are found before the first applyState, which needs titleView, nextView and backView.
     */
    @Override
    protected void setupViews() {
        backView = getView().findViewById(ResUtils.getId("iv_back"));
        titleView = getView().findViewById(ResUtils.getId("tv_title"));
        nextView = getView().findViewById(ResUtils.getId("tv_next"));
        container = getView().findViewById(ResUtils.getId("fl_container"));
        backView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackClick();
            }
        });

        nextView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onNextClick();
            }
        });
        applyState(UiState.IMAGE_CODE);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Keys must stay consecutive from 1 to 4. nextState and preState add or subtract one and look
     * the result up with getByKey.
     */
    public enum UiState {
        IMAGE_CODE(1,
            "mpg_account_forget_password_image_code",
            "mpg_find_back_password",
            "mpg_next_step",
            true),

        SMS_CODE(2,
            "mpg_account_forget_password_sms_code",
            "mpg_find_back_password",
            "mpg_next_step",
            true),

        RESET_PASSWORD(3,
            "mpg_account_forget_password_reset",
            "mpg_reset_password",
            "mpg_submit",
            true),

        RESET_SUCCESS(4,
            "mpg_account_forget_password_reset_success",
            "mpg_reset_password",
            "mpg_go_login",
            false);

        private final String layoutName;
        private final String titleStrResName;
        private final String nextBtnStrResName;
        private final int key;
        private final boolean showBack;

        UiState(int key, String layoutName, String titleStrResId, String nextBtnStrResName, boolean showBack) {
            this.key = key;
            this.layoutName = layoutName;
            this.titleStrResName = titleStrResId;
            this.nextBtnStrResName = nextBtnStrResName;
            this.showBack = showBack;
        }

        /**
         * Linear search over the values; returns null for an unknown key.
         */
        public static UiState getByKey(int key) {
            for (UiState state : values()) {
                if (state.key == key) {
                    return state;
                }
            }
            return null;
        }

        public int getKey() {
            return key;
        }

        /**
         * Returns null past the last step. For example, RESET_SUCCESS key 4 gives 5, which exceeds
         * 4.
         */
        public UiState nextState() {
            int key = this.key + 1;
            if (key > RESET_SUCCESS.key) {
                return null;
            }
            return getByKey(key);
        }

        /**
         * Returns null before the first step. For example, IMAGE_CODE key 1 gives 0.
         */
        public UiState preState() {
            int key = this.key - 1;
            if (key < IMAGE_CODE.key) {
                return null;
            }
            return getByKey(key);
        }
    }
}
