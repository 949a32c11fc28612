/*
 * Dialog fragment that collects a player's real name and ID number and shows the verification
 * outcome. The static show and showDialog overloads put the source type, title and content into
 * the arguments and set the extras map and result callback directly on the new instance. onCreate
 * then reads the arguments, passes the extras to the presenter and reports a show event, while
 * setupViews binds the layout and wires the buttons. The start button sends the inputs to
 * RealNameAuthPresenter, which calls back into showErrorView, showLoadView, hideLoadView and
 * showResult. When real name is required, a RealNameReceiver can also deliver an age, which is
 * turned into a success result and shown the same way.
 */
package com.meta.android.mpg.mix.realname3;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.limit.LoginManagerProvider;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.SpanBuilder;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.Map;

public class RealNameDialog extends BaseMvpDialogFragment<RealNameAuthPresenter>
        implements RealNameView {

    /**
     * Numeric source of the request, read from EXTRA_FROM and defaulting to the login source when
     * that key is absent. It decides whether the switch-account and close controls are visible and
     * which default warning text is shown.
     */
    private int fromType;
    private String title;
    private String content;
    private TextView switchAccountView;
    private TextView descView;
    private TextView titleView;
    private EditText nameInput;
    private EditText idInput;
    private TextView agreeView;
    private TextView serviceView;
    private TextView startButton;
    private ImageView closeView;
    private LoadingView loadingView;
    /**
     * Set by showDialog before the fragment is shown and forwarded to the presenter in onCreate.
     */
    private Map<String, Object> extraMap;
    /**
     * Receives the final result: the success result once the success dialog is dismissed, or a
     * code-10 result when the close button is used. It is null when the dialog is shown through
     * the overload without a callback.
     */
    ResultCallback callback;
    /**
     * Set only when real name is required; passed to unregister in onDestroy.
     */
    private RealNameReceiver receiver;

    /**
     * Skipped entirely when the fragment has no activity. The callback fires only from the success
     * dialog's onDismissed, and this form is dismissed right after it.
     */
    private void showSuccessDialog(final RealNameResult result) {

        if (getActivity() != null) {
            CommonDialogFragment.builder()
                    .setTitle(ResourceHelper.getString("mpg_auth_success"))
                    .setIconRes(ResourceHelper.getDrawableId("mpg_icon_success"))
                    .setMessage("恭喜您已通过实名认证!")
                    .setPositiveButton(ResourceHelper.getString("mpg_confirm"), true)
                    .setNegativeButton(null, false)
                    .setCancelable(false)
                    .setShowPositive(false)
                    .setAutoDismiss(false)
                    .setCallback(new NoOpDialogCallback() {
                        @Override
                        public void onDismissed() {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            dismiss();
                        }
                    }).show(getActivity().getFragmentManager());

        }
    }

    /**
     * Shows the server's return message in a non-cancelable dialog with no callback; nothing here
     * dismisses the form, so the player can correct the input and try again.
     */
    private void showFailureDialog(RealNameResult result) {

        if (getActivity() != null) {
            CommonDialogFragment.builder()
                    .setTitle(ResourceHelper.getString("mpg_real_name_auth_failed"))
                    .setMessage(result.getReturnMsg())
                    .setPositiveButton(ResourceHelper.getString("mpg_ok"), true)
                    .setNegativeButton(null, false)
                    .setCancelable(false)
                    .setShowPositive(false)
                    .setAutoDismiss(false)
                    .show(this.getActivity().getFragmentManager());

        }

    }

    /**
     * Without arguments, fromType keeps its int default of 0 and title and content stay null.
     */
    private void readArguments() {
        if (getArguments() != null) {

            this.fromType = getArguments().getInt("EXTRA_FROM", RealNameAuthFrom.FROM_LOGIN.getFrom());
            this.title = getArguments().getString("EXTRA_TITLE");
            this.content = getArguments().getString("EXTRA_CONTENT");
        }
    }

    private String getFromDescription(int from) {
        return RealNameAuthFrom.getRightEnumType(from).getDesc();
    }

    private boolean isRealNameRequired() {
        return SdkLocator.getInstance().isRealNameRequired();
    }

    private void registerReceiver() {
        if (isRealNameRequired()) {
            // Any broadcast with a positive age becomes a locally built success result, with code
            // 200, verify status 1 and that age, shown exactly as a server answer would be. An age
            // of 0 or less is ignored.
            receiver = RealNameReceiver.register(getActivity(), new RealNameReceiver.Listener() {
                @Override
                public void onReceive(String pid, int age) {
                    boolean hasAge = age > 0;
                    if (hasAge) {
                        //返回年龄直接成功
                        RealNameResult realNameResult = new RealNameResult(200, "实名认证成功");
                        RealNameResult.AuthInfo authInfo = new RealNameResult.AuthInfo();
                        authInfo.setVerifyStatus(1);
                        authInfo.setAge(age);
                        realNameResult.setData(authInfo);
                        showResult(realNameResult);
                    }
                }
            });
        }
    }

    /**
     * Views are looked up by resource name; the setup code that follows dereferences each one
     * without a null check, so the layout must contain them all.
     */
    private void bindViews(View root) {
        switchAccountView = ResourceHelper.findView(root, "tvSwitchAccount");
        descView = ResourceHelper.findView(root, "tv_desc");
        titleView = ResourceHelper.findView(root, "tvTitle");
        nameInput = ResourceHelper.findView(root, "etIdentifyRealName");
        idInput = ResourceHelper.findView(root, "etIdentifyNumber");
        agreeView = ResourceHelper.findView(root, "tvContinueAgree");
        serviceView = ResourceHelper.findView(root, "tv_customer_service");
        loadingView = ResourceHelper.findView(root, "loading_view");
        startButton = ResourceHelper.findView(root, "tvStartIdentifyCertification");
        closeView = ResourceHelper.findView(root, "iv_dialog_close");
    }

    /**
     * Must run after readArguments in onCreate and after bindViews, because it reads fromType,
     * title and content and writes into the bound views.
     */
    private void setupViews2() {


        Spannable spannableString = new SpanBuilder.SpannableBuilder()
                .append("点击查看")
                .append("《实名认证须知》")
                .color("#FF7222")
                .clickable(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (getActivity() != null) {
                            EventReporter.reportRealNameDialogClick("实名认证须知");
                            MpgWebActivity.start(RealNameDialog.this.getActivity(),
                                    "http://webcdn.example/app/userAgreement/certification.html",
                                    "实名认证须知");
                        }
                    }
                }, false).build();


        agreeView.setText(spannableString);
        // LinkMovementMethod is what lets the clickable span in the agreement text receive taps.
        agreeView.setMovementMethod(LinkMovementMethod.getInstance());


        switchAccountView.setVisibility(isSwitchAccountHidden() ? View.GONE : View.VISIBLE);


        closeView.setVisibility(shouldShowClose() ? View.VISIBLE : View.GONE);

        // Content from the arguments takes priority; the source-based warning text is only the
        // fallback for null or empty content.
        descView.setText(TextUtils.isEmpty(content) ? getWarningText() : content);


        updateTitle();
    }

    /**
     * Hidden when switching is disabled in the SDK or when the dialog did not come from login; for
     * example, a pay-source dialog never shows it.
     */
    private boolean isSwitchAccountHidden() {
        return !SdkLocator.getInstance().isAccountSwitchEnabled() || fromType != RealNameAuthFrom.FROM_LOGIN.getFrom();
    }

    /**
     * The pay source gets the payment warning, and every other source falls back to the play-limit
     * text.
     */
    private String getWarningText() {
        return ResourceHelper.getString(fromType == RealNameAuthFrom.FROM_PAY.getFrom() ?
                "mpg_pay_real_name_warn" : "mpg_limit_play_game_desc");
    }

    /**
     * Dialogs from the login source have no close button, so the player must verify or switch
     * account.
     */
    private boolean shouldShowClose() {
        return (fromType != RealNameAuthFrom.FROM_LOGIN.getFrom());
    }


    private void setListeners() {
        switchAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportRealNameDialogClick("切换账号");

                // The form is dismissed before the account switch starts, and no result callback
                // is sent on this path.
                dismiss();
                LoginManagerProvider.getAccountManager().switchAccount(getActivity(), 3, false, null);
            }
        });

        serviceView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportRealNameDialogClick("客服中心");
                MpgWebActivity.start(getActivity());
            }
        });


        startButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportRealNameDialogClick("开始实名认证");
                // Validation lives in the presenter, so the raw field text is passed along
                // unchanged together with fromType.
                presenter.authenticate(nameInput.getText().toString(),
                        idInput.getText().toString(), fromType);
            }
        });


        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportRealNameDialogClick("关闭按钮");

                // Broadcasts event 1100, then gives the callback a result with code 10 before
                // dismissing.
                EventCenter.getInstance().send(1100);
                RealNameResult realNameResult = new RealNameResult(10, "real name close");
                if (callback != null) {
                    callback.onResult(realNameResult);
                }
                dismiss();
            }
        });
    }


    public interface ResultCallback {

        void onResult(RealNameResult result);
    }

    /**
     * Core overload; the public ones pass null for whatever they omit. Title and content travel in
     * the arguments bundle, while extraMap and callback are set on the instance before show.
     */
    private static RealNameDialog showDialog(FragmentManager manager, int from, String title, String content, Map<String, Object> extraMap, ResultCallback callback) {
        final RealNameDialog dialog = new RealNameDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FROM", from);
        bundle.putString("EXTRA_TITLE", title);
        bundle.putString("EXTRA_CONTENT", content);
        dialog.setArguments(bundle);
        dialog.extraMap = extraMap;
        dialog.callback = callback;
        dialog.show(manager, "RealNameDialogFragment");
        return dialog;
    }

    /**
     * 展示实名认证弹窗
     */
    public static RealNameDialog showDialog(FragmentManager manager, int from, ResultCallback callback) {
        return showDialog(manager, from, null, null, null, callback);
    }

    /**
     * 展示实名认证弹窗
     */
    public static void showDialog(FragmentManager manager, int from, String title, String content, Map<String, Object> extraMap) {
        showDialog(manager, from, title, content, extraMap, null);
    }

    /**
     * Alias for showDialog with the same arguments.
     */
    public static RealNameDialog show(FragmentManager manager, int from, ResultCallback callback) {
        return showDialog(manager, from, callback);
    }

    public static void show(FragmentManager manager, int from, String title, String content, Map<String, Object> extraMap) {
        showDialog(manager, from, title, content, extraMap);
    }

    /**
     * Keeps the layout's own title when the argument is null or empty.
     */
    private void updateTitle() {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }


    /**
     * Called both by the presenter and by the receiver listener. A success broadcasts event 1001
     * before the success dialog opens.
     */
    @Override
    public void showResult(RealNameResult result) {
        if (result.isSuccess()) {
            EventCenter.getInstance().send(1001);
            showSuccessDialog(result);
        } else {
            showFailureDialog(result);
        }
    }

    /**
     * Neither outside taps nor back presses cancel, so the form closes only through the dismiss
     * calls in this class.
     */
    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    /**
     * registerReceiver runs before readArguments, and the presenter must already exist here
     * because setExtras is called on it. The show event uses the fromType that was just read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        readArguments();
        presenter.setExtras(extraMap);
        EventReporter.reportRealNameDialogShow(getFromDescription(fromType),extraMap);
    }

    /**
     * Pairs with the registration done in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RealNameReceiver.unregister(getActivity(), receiver);
    }

    @Override
    protected String getPageName() {
        return "RealNameDialogFragment";
    }

    @Override
    protected RealNameAuthPresenter createPresenter() {
        return new RealNameAuthPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_account_dialog_fragment_real_name");
    }

    @Override
    protected void onFirstShow() {

    }

    /**
     * Binding must come first, because setupViews2 and setListeners both use the bound views.
     */
    @Override
    protected void setupViews() {
        bindViews(getView());

        setupViews2();

        setListeners();
    }

    /**
     * The presenter's form errors (empty or wrong-length fields) reach the player as a toast.
     */
    @Override
    public void showErrorView(String msg) {
        // The message is already resolved from resources by the presenter.
        showToast(msg);
    }

    @Override
    public void showLoadView() {
        // The null check covers calls that arrive before setupViews has bound the loading view.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


}
