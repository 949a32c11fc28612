/*
 * Quick-login panel with one action button; its label, a description text and the agreement row
 * depend on an installed flag, and a tap is reported to a QuickLoginCallBack. The flag starts
 * false and is set through setupLoginState, called either directly or through refreshState, which
 * reads support from SdkLocator. The agreement tick is required only while the flag is true.
 */
package com.meta.android.mpg.account.internal.feature.login.account.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.login.LoginAgreementHelper;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ToastUtil;

public class QuickLoginLayout extends RelativeLayout {
    private QuickLoginCallBack callback;
    /**
     * Stays false until setupLoginState is called, so until then a tap reaches the callback
     * without any agreement check.
     */
    private boolean installed = false;

    private TextView performText;
    private TextView notInstallDescText;
    private TextView agreementText;
    private ImageView agreementCheck;
    private LinearLayout agreementParent;

    public QuickLoginLayout(Context context) {
        this(context, null);
    }

    public QuickLoginLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickLoginLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("mpg_account_view_quick_login"), this);

        performText = ResourceHelper.findViewByName(this, "tv_perform");
        notInstallDescText = ResourceHelper.findViewByName(this, "tv_not_install_desc");
        agreementCheck = ResourceHelper.findViewByName(this, "iv_agreement_check");
        agreementText = ResourceHelper.findViewByName(this, "tv_agreement");
        agreementParent = ResourceHelper.findViewByName(this, "ll_parent_agreement");
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        updateAgreementText();

        bindClickListeners();
    }

    /**
     * The callback is invoked in both states; only the installed state requires the tick first, so
     * the same onQuickLogin call handles both the login tap and the update or download tap.
     */
    private void onPerformClick() {
        if (installed) {
            if (!agreementCheck.isSelected()) {
                ToastUtil.show(ResourceHelper.getString("mpg_check_agree_agreement"));
                return;
            }
        }

        if (callback != null) {
            callback.onQuickLogin();
        }
    }

    private void bindClickListeners() {
        performText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportLoginPanelClick(performText.getText().toString());
                onPerformClick();
            }
        });
        agreementCheck.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                EventReporter.reportLoginPanelClick("登录页面同意协议点击");
                agreementCheck.setSelected(!agreementCheck.isSelected());
                // The drawable is chosen by hand from the new selected state.
                String recentAgreementCheck = agreementCheck.isSelected() ? "mpg_icon_checked" : "mpg_icon_not_checked";
                agreementCheck.setImageResource(ResourceHelper.getDrawableId(recentAgreementCheck));
            }
        });
    }

    private void updateAgreementText() {
        agreementText.setText(LoginAgreementHelper.getAgreementText(getContext()));
    }

    public void setQuickLoginCallBack(QuickLoginCallBack callback) {
        this.callback = callback;
    }

    /**
     * With installed true, the description is hidden, the agreement row is shown and the button
     * reads as quick login. With false, the description is visible, the agreement row is hidden
     * and the button reads as the update action.
     */
    public void setupLoginState(boolean installed) {
        this.installed = installed;
        notInstallDescText.setVisibility(installed ? GONE : VISIBLE);

        // The tip is an update tip when SdkLocator reports that an update is required and a
        // download tip otherwise; it is set even while the text is hidden.
        notInstallDescText.setText(ResourceHelper.getString(SdkLocator.getInstance().isUpdateRequired() ? "mpg_auth_update_233_tips" : "mpg_auth_download_233_tips"));
        performText.setText(installed ? ResourceHelper.getString("mpg_233_quick_login") : ResourceHelper.getString("mpg_go_update_233"));
        agreementParent.setVisibility(installed ? VISIBLE : GONE);
    }

    /**
     * Passes SdkLocator's current support state to setupLoginState, so the panel can be redrawn
     * whenever that state may have changed.
     */
    public void refreshState() {
        setupLoginState(SdkLocator.getInstance().isSupported());
    }

    public interface QuickLoginCallBack {
        void onQuickLogin();
    }
}
