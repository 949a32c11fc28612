/*
 * Loads a captcha from WelfareFacade, keeps it in captchaInfo, and later submits the user's answer
 * against that captcha's token. loadCaptcha must succeed before checkCaptcha does anything,
 * because checkCaptcha returns early while captchaInfo or its token is missing. A "revolve"
 * captcha's answer is sent as is, while other types are encrypted with the captcha's key, and the
 * view learns the outcome through onCaptchaError.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.mix.welfare.WelfareFacade;
import com.meta.android.mpg.mix.util3.CipherUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class CaptchaPresenter extends BasePresenter<CaptchaView> implements CaptchaContract {
    private WelfareFacade captchaModel = new WelfareFacade();

    /**
     * Holds the last captcha returned by createVerifyTemplate; a failed reload keeps the previous
     * one, since onFailure does not clear it.
     */
    private CaptchaData captchaInfo;

    public CaptchaPresenter(CaptchaView view) {
        super(view);
    }

    public void loadCaptcha() {
        if (view != null) view.showLoading();
        captchaModel.createVerifyTemplate(new DataCallback<CaptchaData>() {
            @Override
            public void onSuccess(CaptchaData data) {
                captchaInfo = data;
                hideLoadView();
                if (view != null) {
                    view.showCaptcha(data, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoadView();
                if (view != null) {
                    view.showCaptcha(null, message);
                }
            }
        });
    }

    public boolean hasCaptchaInfo() {
        return captchaInfo != null;
    }

    public boolean isRevolve() {
        return null != captchaInfo && "revolve".equals(captchaInfo.type);
    }

    public void checkCaptcha(String data) {
        if (null == captchaInfo || TextUtils.isEmpty(captchaInfo.token)) {
            LogUtils.d("checkCaptcha data error");
            return;
        }

        // At most one of encodeData and revolve is non-null; a non-revolve captcha without a key
        // sends both as null.
        String encodeData = null;
        if (!isRevolve() && !TextUtils.isEmpty(captchaInfo.key)) {
            encodeData = CipherUtils.encrypt(data, captchaInfo.key);
        }
        String revolve = isRevolve() ? data : null;
        LogUtils.d("checkCaptcha encode data:" + encodeData + "revolve:" + revolve);


        // Success hands the server's string to onCaptchaError and failure hands null, so the view
        // tells the two outcomes apart by that argument.
        captchaModel.verifyTemplate(encodeData, revolve, captchaInfo.token, new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                hideLoadView();
                if (view != null) {
                    view.onCaptchaError(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoadView();
                if (view != null) {
                    view.onCaptchaError(null);
                }
            }
        });
    }
}
