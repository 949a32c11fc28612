/*
 * Collects a real name and ID number in a centered dialog that cannot be cancelled, and submits
 * them through a presenter. setupViews binds the views, builds the agreement link and description,
 * and then wires the buttons. Submitting hands the raw text to the presenter, which reports back
 * through the loading hooks and onVerifySuccess or onVerifyError. On a result the dialog is hidden
 * rather than dismissed while a CommonDialogFragment prompt is shown, and that prompt's callbacks
 * decide whether this dialog reappears or is dismissed.
 */
package com.meta.android.mpg.mix.realname2;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.SpanBuilder;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.web.MpgWebActivity;

public class RealNameDialogFragment extends BaseMvpDialogFragment<RealNameVerifyPresenter> implements RealNameView {
    private EditText nameInput, idInput;
    private TextView submitButton, serviceView, agreementView, descView;
    private ImageView closeButton;
    private TextView switchAccountView;
    private LoadingView loadingView;

    /**
     * Looks up each view by its resource name. The title is always replaced with fixed text,
     * whatever the layout holds.
     */
    private void bindViews(View view) {
        switchAccountView = (TextView) ResHelper.findView(view, "tvSwitchAccount");
        descView = (TextView) ResHelper.findView(view, "tv_desc");
        nameInput = (EditText) ResHelper.findView(view, "etIdentifyRealName");
        idInput = (EditText) ResHelper.findView(view, "etIdentifyNumber");
        agreementView = (TextView) ResHelper.findView(view, "tvContinueAgree");
        serviceView = (TextView) ResHelper.findView(view, "tv_customer_service");
        loadingView = (LoadingView) ResHelper.findView(view, "loading_view");
        submitButton = (TextView) ResHelper.findView(view, "tvStartIdentifyCertification");
        closeButton = (ImageView) ResHelper.findView(view, "iv_dialog_close");
        TextView title = (TextView) ResHelper.findView(view, "tvTitle");
        title.setText("充值提示");
    }

    private void setupAgreement() {
        // Tapping the linked notice text reports a click event and opens the notice page in the
        // web activity. It does nothing once the fragment has no activity.
        Spannable span = new SpanBuilder.SpannableBuilder()
                .append("点击查看")
                .append("《实名认证须知》")
                .setForegroundColor("#FF7222")
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        if (getActivity() != null) {
                            EventReporter.reportRealNameDialogClick("实名认证须知");
                            MpgWebActivity.start(getActivity(),
                                    "http://webcdn.game-portal.example/app/userAgreement/certification.html",
                                    "实名认证须知");
                        }
                    }
                }, false)
                .build();
        agreementView.setText(span);
        // Without LinkMovementMethod the clickable span would not receive taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // The switch-account option is hidden and the close button shown. Back press and outside
        // touches are disabled, so the close button and a finished verification are the ways out.
        switchAccountView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        // Bundle.getString with a default returns that default both when KEY_DESC is missing and
        // when it maps to null, so showTips(fm, null) still shows this fixed text.
        String desc = "检测到你的账号有异常风险，请再次确认实名信息后才能充值";
        if (getArguments() != null) {
            desc = getArguments().getString("KEY_DESC", desc);
        }
        descView.setText(desc);
    }

    private void setupListeners() {
        serviceView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MpgWebActivity.openCustomerService(getActivity());
            }
        });
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passes the raw input text unchanged, leaving all validation to the presenter's
                // verify.
                presenter.verify(nameInput.getText().toString(), idInput.getText().toString());
            }
        });
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void showTips(FragmentManager fm, String desc) {
        RealNameDialogFragment fragment = new RealNameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DESC", desc);
        fragment.setArguments(bundle);
        // The show tag matches the name returned by getPageName.
        fragment.show(fm, "RechargeLimitTipsDialogFragment");
    }

    @Override
    protected String getPageName() {
        return "RechargeLimitTipsDialogFragment";
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected int getGravity() {
        // 17 is Gravity.CENTER, the combination of horizontal and vertical centering.
        return 17;
    }

    @Override
    protected RealNameVerifyPresenter createPresenter() {
        return new RealNameVerifyPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResHelper.layoutId("mpg_account_dialog_fragment_real_name");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void setupViews() {
        bindViews(getView());
        setupAgreement();
        setupListeners();
    }

    @Override
    public void onVerifySuccess(boolean success) {
        if (!success) {
            onVerifyError(ResHelper.getString("mpg_real_name_auth_failed"));
            return;
        }
        if (getActivity() != null) {
            // hide keeps this fragment and its typed input alive behind the prompt. The prompt's
            // onDismissed then dismisses this dialog for good.
            getDialog().hide();
            CommonDialogFragment.builder()
                    .setTitle(ResHelper.getString("mpg_prompt"))
                    .setMessage(ResHelper.getString("mpg_verify_success"))
                    .setPositiveButton(ResHelper.getString("mpg_confirm"), true)
                    .setCallback(new NoOpDialogCallback() {
                        @Override
                        public void onDismissed() {
                            dismiss();
                        }
                    })
                    .show(getActivity().getFragmentManager());
        } else {
            // With no activity there is no fragment manager for a prompt, so a toast is shown and
            // the dialog is dismissed directly.
            ToastUtil.show(ResHelper.getString("mpg_verify_success"));
            dismiss();
        }
    }

    @Override
    public void onVerifyError(String errMsg) {
        if (getActivity() != null) {
            // The error prompt cannot be cancelled or backed out of. Retry shows this hidden
            // dialog again with the entered text intact, and cancel dismisses it.
            getDialog().hide();
            CommonDialogFragment.builder()
                    .setTitle(ResHelper.getString("mpg_prompt"))
                    .setMessage(errMsg)
                    .setPositiveButton(ResHelper.getString("mpg_reauthentication"), true)
                    .setNegativeButton(ResHelper.getString("mpg_cancel"), true)
                    .setCancelable(false)
                    .setCancelOnTouchOutside(false)
                    .setBackPressEnabled(false)
                    .setCallback(new NoOpDialogCallback() {
                        @Override
                        public void onNegative() {
                            dismiss();
                        }

                        @Override
                        public void onPositive() {
                            getDialog().show();
                        }
                    })
                    .show(getActivity().getFragmentManager());
        } else {
            // Without an activity only a toast appears, and the dialog is left as it is.
            ToastUtil.show(errMsg);
        }
    }

    @Override
    public void showLoadView() {
        // This stays null until setupViews binds the views, so a call that arrives earlier is
        // ignored.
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
