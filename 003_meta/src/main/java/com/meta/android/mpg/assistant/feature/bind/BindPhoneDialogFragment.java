/*
 * Shows a dialog that binds, replaces or re-verifies the account's phone number with an SMS code.
 * It hands the network work to BindPhonePresenter and gets the outcome back through onBindSuccess
 * and onVerifySuccess. The static show methods pack isModify, canClose and from into the
 * arguments, and onCreate reads them and loads the current account. setupViews must run after
 * onCreate because it builds the UI from those fields. The from value picks the starting UiState,
 * which updateUi stores and onNextClicked reads to choose between a bind request and a verify
 * request. Replacing a number takes two steps: after the old number is verified, the same dialog
 * moves into the bind-new-number state.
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
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppExit;

public class BindPhoneDialogFragment extends BaseMvpDialogFragment<BindPhonePresenter> implements BindPhoneView {
    public static final String TAG = BindPhoneDialogFragment.class.getSimpleName();

    private TextView titleView;
    private TextView descView;
    private SmsVerifyCodeView smsCodeView;
    private TextView nextView;
    private ImageView closeView;

    private TextView switchAccountView;
    private TextView quitGameView;

    /**
     * Only updateUi sets this field, so it stays null until setupViews runs; while it is null,
     * onNextClicked sends nothing.
     */
    private UiState uiState ;
    /** 是否是修改手机号，解绑/绑定 */
    private boolean isModify = false;
    /** 用户信息 */
    private AccountInfo accountInfo;
    /** 绑定/验证结果监听器 */
    private BindResultListener resultListener;
    /**
     * 是否可以关闭，为false是，不显示关闭按钮
     */
    private boolean canClose;
    /** 发起来源，用来埋点 */
    private String from;

    /**
     * 手机绑定对话状态
     */
    public enum UiState {
        //绑定手机号
        BIND_PHONE(1,"mpg_bind_phone","mpg_bind_phone_desc"),

        //修改手机号：先验证当前绑定的手机号
        MODIFY_BIND_PHONE_CONFIRM(2,"mpg_modify_phone", "mpg_input_phone_has_bind"),
        //修改手机号：绑定新的手机号
        MODIFY_BIND_HONE_BIND(3, "mpg_modify_phone", "mpg_input_phone_new_to_bind"),

        //登录限制，到验证手机号
        BIND_HONE_VERIFY(4, "mpg_verify_bind_phone", "mpg_input_phone_has_bind")
        ;

        /**
         * The key is the numeric id that getByKey matches; the title and description values are
         * string resource names looked up through ResourceHelper, not resource ids.
         */
        private int key;
        private String titleStrResName;
        private String descStrResName;

        UiState(int key,String titleStrResName,String descStrResName){
            this.key = key;
            this.titleStrResName = titleStrResName;
            this.descStrResName = descStrResName;
        }

        /**
         * Searches the four constants in order and returns null for a key with no match, such as 0
         * or 5, so callers must check the result.
         */
        public static UiState getByKey(int key){
            for (UiState uiState : UiState.values()) {
                if(uiState.key == key){
                    return uiState;
                }
            }
            return null;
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


    }

    /**
     * Picks the starting step from the launch source: "user_center" with isModify gives
     * MODIFY_BIND_PHONE_CONFIRM and without it BIND_PHONE, "login_limit_verify" gives
     * BIND_HONE_VERIFY, and any other source gives BIND_PHONE. MODIFY_BIND_HONE_BIND is never a
     * starting step; only onVerifySuccess reaches it.
     */
    private UiState resolveUiState(){
        UiState uiState = UiState.BIND_PHONE;
        // 绑定手机号入口是用户中心：已绑定去修改，未绑定去绑定
        if("user_center".equals(from)){
            if(isModify){
                uiState = UiState.MODIFY_BIND_PHONE_CONFIRM;
            }
        }else if("login_limit_verify".equals(from)){
            uiState = UiState.BIND_HONE_VERIFY;
        }
        return uiState;
    }

    /**
     * Quit is offered only when the SDK reports a restricted state and the dialog was not opened
     * from the user center; for example, a restricted launch from "login_limit_verify" shows it.
     */
    private boolean shouldShowQuitGame(){
        return SdkLocator.getInstance().isRestricted() && !"user_center".equals(from);
    }
    /**
     * Switch account is hidden in the user center and whenever the SDK is restricted, so it
     * appears only for an unrestricted launch from any other source.
     */
    private boolean shouldHideSwitchAccount(){
        return SdkLocator.getInstance().isRestricted() || "user_center".equals(from);
    }

    /**
     * The views are updated before the field is assigned, and onNextClicked reads the field, so a
     * state takes effect for the next button only once its UI is in place.
     */
    private void updateUi(UiState uiState){
        updateTitle(uiState);
        updateDesc(uiState);
        updateVerifyCodeView(uiState);

        this.uiState = uiState;
    }

    private void updateVerifyCodeView(UiState uiState){
        // The two verify states request LOGIN-type codes for the number already bound; the two
        // bind states request BIND_PHONE codes.
        smsCodeView.setVerifyCodeType((uiState == UiState.MODIFY_BIND_PHONE_CONFIRM
                || uiState == UiState.BIND_HONE_VERIFY)? VerifyCodeType.LOGIN:VerifyCodeType.BIND_PHONE);
        if(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM || uiState == UiState.BIND_HONE_VERIFY ){
            // Locks the input to the stored number, so the accountInfo loaded in onCreate must be
            // non-null when a verify state is shown.
            smsCodeView.setFixedPhone(accountInfo.phoneNumber,true);
        } else {
            // Clearing both the typed values and the fixed number matters when moving from
            // MODIFY_BIND_PHONE_CONFIRM to MODIFY_BIND_HONE_BIND; otherwise the old number and
            // code would stay in the fields.
            smsCodeView.resetAll();
            smsCodeView.clearFixedPhone();
        }

        String phoneEditHintStrResName = "mpg_hint_phone_new_to_bind";
        if(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM){
            phoneEditHintStrResName = "mpg_hint_phone_to_unbind";
        } else if(uiState == UiState.BIND_HONE_VERIFY){
            phoneEditHintStrResName = "mpg_hint_phone_to_bind_already";
        }
        smsCodeView.setPhoneEditTextHint(ResourceHelper.getString(phoneEditHintStrResName));
    }

    private void updateTitle(UiState uiState){
        titleView.setText(ResourceHelper.getStringId(uiState.titleStrResName));
    }

    private void updateDesc(UiState uiState){
        String strResId = uiState.descStrResName;
        // A launch from "after_login_real_name" replaces the state's own description, whatever the
        // state is.
        if("after_login_real_name".equals(from)){
            strResId = "mpg_bind_phone_before_real_name";
        }
        descView.setText(ResourceHelper.getStringId(strResId));
    }

    private void onNextClicked(){
        // The bind states send a bind request, marked as a modification only in
        // MODIFY_BIND_HONE_BIND; the verify states send a verify request instead.
        if(uiState == UiState.BIND_PHONE || uiState == UiState.MODIFY_BIND_HONE_BIND){
            this.presenter.bindPhone(uiState == UiState.MODIFY_BIND_HONE_BIND,smsCodeView.getPhoneNumber(),smsCodeView.getVerifyCode(),from);
        } else if(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM || uiState == UiState.BIND_HONE_VERIFY){
            this.presenter.verifyPhone(smsCodeView.getPhoneNumber(),smsCodeView.getVerifyCode());
        }
    }

    /**
     *
     * @param canClose 是否可以关闭，为false时不显示关闭按钮
     */
    public static BindPhoneDialogFragment show(FragmentManager fragmentManager, boolean isModify, String from, boolean canClose, BindResultListener resultListener){
        // The flags go into the arguments Bundle, while the listener is set straight on the new
        // instance; TAG becomes the fragment tag.
        BindPhoneDialogFragment bindPhoneDialogFragment = new BindPhoneDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_MODIFY",isModify);
        bundle.putBoolean("EXTRA_CAN_CLOSE",canClose);
        bundle.putString("EXTRA_FROM",from);
        bindPhoneDialogFragment.setArguments(bundle);

        bindPhoneDialogFragment.setResultListener(resultListener);
        bindPhoneDialogFragment.show(fragmentManager ,TAG);
        return bindPhoneDialogFragment;
    }

    /**
     * 如果是解绑，弹出解绑确认页面
     * 如果是未绑定，弹出绑定页面
     */
    public static BindPhoneDialogFragment show(FragmentManager fragmentManager, boolean isModify, String from){
        // Shortcut that makes the dialog closable and gives it no listener, so no caller is told
        // about success or closing.
        return show(fragmentManager, isModify, from, true,null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument defaults apply only when a key is missing. With no arguments at all, the
        // fields keep their initial values, which leaves canClose false and from null instead of
        // true and "user_center".
        if(getArguments() != null){
            isModify = getArguments().getBoolean("EXTRA_IS_MODIFY", false);
            canClose = getArguments().getBoolean("EXTRA_CAN_CLOSE", true);
            from = getArguments().getString("EXTRA_FROM","user_center");
        }

        // Takes the account as it is at creation; the verify states later read its phoneNumber.
        accountInfo = AccountManager.getInstance().getAccount();
        EventReporter.reportBindPhoneShow(isModify,from);
    }

    public void setResultListener(BindResultListener resultListener){
        this.resultListener = resultListener;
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
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_account_bind_phone");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void setupViews() {
        titleView = getView().findViewById(ResourceHelper.getId("tv_title"));
        descView = getView().findViewById(ResourceHelper.getId("tv_desc"));
        smsCodeView = getView().findViewById(ResourceHelper.getId("sms_code_view"));
        nextView = getView().findViewById(ResourceHelper.getId("tv_next"));
        closeView = getView().findViewById(ResourceHelper.getId("iv_close"));

        switchAccountView = getView().findViewById(ResourceHelper.getId("tvSwitchAccount"));
        quitGameView = getView().findViewById(ResourceHelper.getId("tv_quit_game"));

        smsCodeView.setProtocolAgree(true);

        nextView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onNextClicked();
            }
        });
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closing is reported to the listener as a failed result before the dialog goes
                // away.
                if(resultListener != null){
                    resultListener.onResult(false);
                }
                dismiss();
            }
        });

        switchAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Dismisses the dialog first, then starts a login from the hosting activity.
                dismiss();
                LoginManager.getInstance().login(getActivity(), 3,false,null);
            }
        });
        quitGameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AppExit.exit(true);
                dismiss();
            }
        });

        // Visibility is worked out once here from canClose, the restricted flag and from, and it
        // does not change when the state moves on later.
        closeView.setVisibility(canClose? View.VISIBLE:View.GONE);
        switchAccountView.setVisibility(shouldHideSwitchAccount() ? View.GONE : View.VISIBLE);
        quitGameView.setVisibility(shouldShowQuitGame() ? View.VISIBLE : View.GONE);

        // Must come last, because the update methods use every view bound above.
        updateUi(resolveUiState());
    }

    @Override
    protected String getPageName() {
        return TAG;
    }


    /**
     * 绑定或者验证结果的回调接口
     */
    public interface BindResultListener {
        void onResult(boolean isSuccess);
    }

    @Override
    public void onBindSuccess() {
        // Any bind success closes the dialog, including the second step of a modification, and the
        // listener hears about that step only here.
        if(resultListener != null){
            resultListener.onResult(true);
        }
        // 发出绑定手机成功事件
        EventCenter.getInstance().send(1004);
        showToast("成功绑定手机号");
        dismiss();
    }

    @Override
    public void onVerifySuccess() {
        // By resolveUiState, only these two sources can reach a verify state. In the user center
        // the dialog stays open and moves on to the new number without calling the listener; after
        // a login-limit verify, the listener gets true and the dialog closes.
        if("user_center".equals(from)){
            updateUi(UiState.MODIFY_BIND_HONE_BIND);
        } else if("login_limit_verify".equals(from)){
            if(resultListener != null){
                resultListener.onResult(true);
            }
            showToast("手机号验证成功");
            dismiss();
        }
    }
}
