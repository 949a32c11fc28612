/*
 * Builds the agreement line of the login screen: plain text with two clickable titles, the user
 * agreement and the privacy policy. Each click reads the protocol URLs from the init config when
 * it is clicked, not when the text is built, and opens that URL in MpgWebActivity.
 */
package com.meta.android.mpg.mix.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util3.SpanBuilder;
import com.meta.android.mpg.shared.data.model.ProtocolInfo;
import com.meta.android.mpg.web.MpgWebActivity;

public class LoginAgreementHelper {

    public static CharSequence getAgreementText(Context context) {
        return new SpanBuilder.SpannableBuilder()
                .append("我已同意")
                .append("《用户协议》").endStyle().appendClickable(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProtocolInfo info = SdkCore.getInstance().getInitConfig().protocolInfo;
                        // No protocol info or an empty URL makes the click do nothing.
                        if (info != null && !TextUtils.isEmpty(info.userAgreementUrl)) {
                            MpgWebActivity.start(context, info.userAgreementUrl, "用户协议");
                        }
                    }
                }, true)
                .append("和")
                .append("《隐私政策》").endStyle().appendClickable(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProtocolInfo info = SdkCore.getInstance().getInitConfig().protocolInfo;
                        // Same check as the user agreement, for the privacy policy URL.
                        if (info != null && !TextUtils.isEmpty(info.privacyPolicyUrl)) {
                            MpgWebActivity.start(context, info.privacyPolicyUrl, "隐私政策");
                        }
                    }
                }, true).build();
    }
}
