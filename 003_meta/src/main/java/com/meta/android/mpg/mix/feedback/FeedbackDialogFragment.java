/*
 * Shows a feedback form dialog that checks a problem description and a contact locally, then hands
 * them to FeedbackPresenter for submission. The problem type arrives through the fragment
 * arguments set by newInstance. setupViews reads it, reports a show event and wires the close and
 * submit buttons. The presenter answers through showSuccess or showToast. On success a
 * confirmation dialog is opened and this dialog is dismissed.
 */
package com.meta.android.mpg.mix.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.params.LegacyConstants;
import com.meta.android.mpg.mix.tracking.EventReporter;

public class FeedbackDialogFragment extends BaseMvpDialogFragment<FeedbackPresenter> implements FeedbackView {
    EditText contentInput;
    EditText contactInput;

    /**
     * Holds this literal until setupViews reads the argument, and the same literal is the fallback
     * when the argument key is absent.
     */
    private String problemType = "其他";

    public static FeedbackDialogFragment newInstance(String problemType) {
        FeedbackDialogFragment f = new FeedbackDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read in setupViews.
        args.putString("extra_problem_type", problemType);
        f.setArguments(args);
        return f;
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_dialog_fragment_feedback");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void setupViews() {
        // This relies on the fragment having been built through newInstance, because
        // getArguments() returns null when no arguments were set.
        problemType = getArguments().getString("extra_problem_type", "其他");
        EventReporter.reportFeedbackShow(problemType);
        View iv_close = getView().findViewById(ResourceHelper.getId("iv_dialog_close"));
        contentInput = getView().findViewById(ResourceHelper.getId("et_content"));
        contactInput = getView().findViewById(ResourceHelper.getId("et_contact"));
        TextView submit = getView().findViewById(ResourceHelper.getId("btn_submit"));
        iv_close.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its toast and returns,
     * so only one message appears per tap. Length is String.length(), counted in UTF-16 units: 9
     * characters of description are rejected and 10 pass. The contact needs at least 5.
     */
    private void submitFeedback() {
        // Both fields are null until setupViews has run.
        if (contentInput == null || contactInput == null) return;
        if (TextUtils.isEmpty(contentInput.getText())) {
            showToast("请输入您要反馈的问题描述");
            return;
        }
        String content = contentInput.getText().toString();
        if (content.length() < 10) {
            showToast("问题描述不能少于10个字");
            return;
        }
        if (TextUtils.isEmpty(contactInput.getText())) {
            showToast("请输入您的联系方式");
            return;
        }
        String contact = contactInput.getText().toString();
        if (contact.length() < 5) {
            showToast("请输入正确的QQ或者手机号码");
            return;
        }
        // Images are passed as null, so the presenter leaves the images key out of the request.
        presenter.submit(problemType, content, null, contact);
    }

    @Override
    protected String getPageName() {
        return "FeedbackDialogFragment";
    }

    @Override
    public void showSuccess() {
        // The confirmation is shown through the activity's fragment manager rather than this
        // fragment's, so it is not nested in a dialog that is dismissed right after.
        CommonDialogFragment.builder()
                .setIconRes(ResourceHelper.getDrawableId("mpg_icon_success"))
                .setMessage("您的反馈已提交，工作人员将会对相关问题进行处理，请耐心等待")
                .setPositiveButton(ResourceHelper.getString("mpg_ok"), true)
                .setNegativeButton(null, false)
                .setCancelable(false)
                .setCancelOnTouchOutside(false)
                .setAutoDismiss(false)
                .show(getActivity().getFragmentManager());
        dismiss();
    }

    @Override
    protected int getDefaultWidth() {
        // The width is a fixed dp constant converted to pixels, so it does not follow the content
        // size.
        return dpToPx(LegacyConstants.DIALOG_WIDTH_DP);
    }
}
