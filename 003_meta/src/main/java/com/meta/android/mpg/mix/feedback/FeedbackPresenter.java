/*
 * Builds the request body for a feedback submission from the form values plus game, app and device
 * details, and sends it through FeedbackRepository. A loading dialog is shown before the request
 * and dismissed on either outcome. The view is then told of success or shown the failure message.
 */
package com.meta.android.mpg.mix.feedback;

import android.os.Build;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPresenter extends BasePresenter<FeedbackView> implements FeedbackContract {

    private final FeedbackRepository repository;

    public FeedbackPresenter(FeedbackView view) {
        super(view);
        repository = new FeedbackRepository();
    }

    /**
     * problemType and images go in as one-element String arrays, while the other values go in as
     * single values. origin is always 8. The images key is added only for a non-empty value.
     */
    public void submit(String problemType, String problemDes, String images, String contact) {
        Map<String, Object> params = new HashMap<>();
        params.put("problemType", new String[]{problemType});
        params.put("origin", 8);
        params.put("problemDes", problemDes);
        if (!StringUtils.isEmpty(images)) {
            params.put("images", new String[]{images});
        }
        params.put("contact", contact);
        params.put("gameId", SdkCore.getInstance().getInitConfig().gameId);
        params.put("gameName", SdkCore.getInstance().getInitConfig().gameName);
        params.put("packageName", AppContext.getContext().getPackageName());
        // The device id is added only once the agreement flag is set, otherwise the key is absent.
        if (AgreementPrefs.isAgreed(AppContext.getContext())) {
            params.put("onlyId", DeviceUtils.getDeviceId(AppContext.getContext()));
        }
        String deviceName = StringUtils.safeString(Build.BRAND) + " " + StringUtils.safeString(Build.MODEL);
        params.put("deviceName", deviceName);
        // Unlike brand and model, the release string is put as-is, without safeString.
        params.put("systemVersion", Build.VERSION.RELEASE);
        showLoadingDialog("正在提交");
        repository.submit(params, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Dismissal comes before the null check so the loading dialog is closed even when
                // there is no view to notify.
                dismissLoadingDialog();
                if (view != null) {
                    view.showSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
                if (view != null) {
                    view.showToast(message);
                }
            }
        });
    }
}
