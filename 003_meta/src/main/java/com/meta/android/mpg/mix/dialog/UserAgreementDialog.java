/*
 * Shows a centered popup with the agreement text, three clickable document links and agree and
 * disagree buttons. Each button dismisses the popup and then reports the choice to the listener.
 * After the first layout pass in which all measured views have a height, the popup's height is
 * capped at 90% of the screen and applied to both the window and the root layout. Each link reads
 * its URL from the SDK init config at the moment it is tapped.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceIds;
import com.meta.android.mpg.mix.popup.BasePopup;
import com.meta.android.mpg.mix.floatwindow.WindowHelper;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.SpanBuilder;
import com.meta.android.mpg.shared.data.model.ProtocolInfo;
import com.meta.android.mpg.web.MpgWebActivity;

public class UserAgreementDialog extends BasePopup {

    /**
     * May be null; both button handlers check it before calling it.
     */
    public AgreementListener listener;

    public UserAgreementDialog(Activity activity) {
        super(activity);
    }

    /**
     * The listener is assigned before show(), and the handlers read the field only when a button
     * is clicked.
     */
    public static void show(Activity activity, AgreementListener listener) {
        UserAgreementDialog dialog = new UserAgreementDialog(activity);
        dialog.listener = listener;
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("mpg_view_user_agreement");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void initView() {
        final TextView tv_agreement_content = (TextView) contentView.findViewById(ResourceIds.getId("tv_content"));
        TextView tv_agreement_agree = (TextView) contentView.findViewById(ResourceIds.getId("tv_agree"));
        TextView tv_agreement_un_agree = (TextView) contentView.findViewById(ResourceIds.getId("tv_not_agree"));
        final LinearLayout rootView = (LinearLayout) contentView.findViewById(ResourceIds.getId("ll_root"));
        final ScrollView scrollContentView = (ScrollView) contentView.findViewById(ResourceIds.getId("sv_content"));
        final TextView titleView = (TextView) contentView.findViewById(ResourceIds.getId("tv_title"));
        // split is the parent container of the agree button; it is used only to wait until that
        // row has been measured.
        final View split = (View) contentView.findViewById(ResourceIds.getId("tv_agree")).getParent();
        // Without LinkMovementMethod, taps on the clickable spans would not reach their click
        // listeners.
        tv_agreement_content.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = buildAgreementText();
        tv_agreement_content.setText(text);
        adjustHeightOnLayout(rootView, scrollContentView, titleView, split);
        tv_agreement_agree.setOnClickListener(v -> {
            // The popup is dismissed before the listener runs, so a listener that opens another
            // screen or popup does not have this one still showing.
            dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        });
        tv_agreement_un_agree.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDisagree();
            }
        });
    }

    /**
     * One-way flag: once set to true, later layout passes and later calls to adjustHeightOnLayout
     * do nothing.
     */
    private boolean layoutDone = false;
    private void adjustHeightOnLayout(final LinearLayout rootView,
        final ScrollView scrollContentView,
        final TextView titleView, final View split) {
        if (layoutDone) {
            return;
        }
        // A global layout listener can fire many times, so the callback itself decides when the
        // views are ready and then removes itself.
        rootView.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutDone) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // A zero height means that view has not been measured yet, so the check waits
                    // for a later pass.
                    if (rootView.getHeight() == 0 || titleView.getHeight() == 0 || split.getHeight() == 0) {
                        return;
                    }
                    // The flag is set and the listener removed before the heights change, so the
                    // layout pass caused by the new heights does not run this code again.
                    layoutDone = true;
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // 当前屏幕高度
                    int screenHeight = ScreenUtils.getScreenHeight(UserAgreementDialog.this.activity);
                    // 保证内容区域不会超过屏幕90%
                    int viewHeight = Math.min(rootView.getHeight(), (int) (screenHeight * 0.9f));
                    WindowManager.LayoutParams layoutParams;
                    if (contentView != null && UserAgreementDialog.this.activity != null) {
                        layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = viewHeight;
                            // The window's height is updated through WindowHelper.attachView with
                            // the changed params, not just by editing the params object.
                            WindowHelper.attachView(UserAgreementDialog.this.activity,
                                contentView, layoutParams);
                        }
                    }
                    // The root LinearLayout gets the same height, so its contents are laid out
                    // within the capped window height.
                    ViewGroup.LayoutParams linearLp = rootView.getLayoutParams();
                    if (linearLp != null) {
                        linearLp.height = viewHeight;
                        rootView.setLayoutParams(linearLp);
                    }
                }
            }
        });
    }

    /**
     * Each bracketed title in the chain is followed by color and appendClickable calls, and the
     * plain text between titles is appended without them.
     */
    private CharSequence buildAgreementText() {
        return new SpanBuilder.SpannableBuilder()
            .append("感谢使用本游戏，您使用本游戏应当仔细阅读并同意")
            .append("《游戏的用户协议》")
            .color("#FF7222")
            .appendClickable(new View.OnClickListener() {
                @Override public void onClick(View widget) {
                    // protocolInfo is looked up at click time, so the current init config is used;
                    // a null config or an empty URL leaves the tap without effect.
                    ProtocolInfo protocolInfo = SdkCore.getInstance().getInitConfig().protocolInfo;
                    if (protocolInfo == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(protocolInfo.userAgreementUrl)) {
                        MpgWebActivity.start(activity, protocolInfo.userAgreementUrl, "游戏的用户协议");
                    }
                }
            }, false)
            .append(" , ")
            .append("《游戏的隐私协议》")
            .color("#FF7222")
            .appendClickable(new View.OnClickListener() {
                @Override public void onClick(View widget) {
                    ProtocolInfo protocolInfo = SdkCore.getInstance().getInitConfig().protocolInfo;
                    if (protocolInfo == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(protocolInfo.privacyPolicyUrl)) {
                        MpgWebActivity.start(activity, protocolInfo.privacyPolicyUrl, "游戏的隐私协议");
                    }
                }
            }, false)
            .append("及").append("《SDK隐私政策》")
            .color("#FF7222")
            .appendClickable(new View.OnClickListener() {
                @Override public void onClick(View widget) {
                    ProtocolInfo protocolInfo = SdkCore.getInstance().getInitConfig().protocolInfo;
                    if (protocolInfo == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(protocolInfo.sdkPrivacyUrl)) {
                        MpgWebActivity.start(activity, protocolInfo.sdkPrivacyUrl, "SDK隐私政策");
                    }
                }
            }, false)
            .append(
                "如您拒绝，将无法进入游戏.请点击同意开始接受我们的服务.为向您提供游戏服务，我们可能在您使用过程中获取一些权限及信息，届时您可选择接受或拒绝，如您拒绝则可能影响部分功能使用.")
            .build();
    }

    /**
     * Each click on the agree or disagree button calls one of these methods after the popup has
     * been dismissed.
     */
    public interface AgreementListener {
        void onAgree();
        void onDisagree();
    }
}
