/*
 * Shows a captcha dialog holding two captcha layouts, a word-click one and a rotate one, and
 * drives them through a CaptchaPresenter. The first show asks the presenter for a captcha. The
 * CaptchaView methods then show progress, and showCaptcha picks a layout by captcha type. User
 * actions from either layout come back through the CaptchaActionCallback methods. onVerifying
 * submits the answer to the presenter, and onCaptchaError either finishes with a message or shows
 * a failure and reloads after 1.5 s. setupViews must find both layouts before any of these run,
 * because currentLayout returns one of them.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ToastUtil;

public class CaptchaDialog extends BaseMvpDialogFragment<CaptchaPresenter> implements CaptchaView, CaptchaActionCallback {

    private ResultCallback resultCallback;

    private WordCaptchaLayout wordLayout;
    private ImageRotateVerifyLayout rotateLayout;
    private LoadingView loadingView;

    /**
     * Bound to the main looper so the delayed retry runs on the UI thread. It is cleared before
     * each new retry and in onDestroy.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected CaptchaPresenter createPresenter() {
        return new CaptchaPresenter(this);
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }


    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_dialog_word_captcha");
    }

    @Override
    protected String getPageName() {
        return "WordCaptchaDialog";
    }

    @Override
    protected void onFirstShow() {
        loadNewCaptcha();
    }

    @Override
    public void showLoading() {
        // Once a captcha is loaded, the spinner inside the current layout is used. On the first
        // load there is nothing to show yet, so the full-dialog loading view appears instead.
        boolean hasCaptcha = presenter.hasCaptchaInfo();
        if (hasCaptcha) {
            currentLayout().showLoading();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCaptcha(@Nullable CaptchaData rawCaptcha, String errMsg) {
        // A null captcha means loading failed, so errMsg is shown as a toast and the dialog
        // closes.
        if (rawCaptcha == null) {
            ToastUtil.show(errMsg);
            dismiss();
            return;
        }
        // Only the type "revolve" uses the rotate layout. Any other type, including null, falls
        // through to the word layout.
        if ("revolve".equals(rawCaptcha.type)) {
            showRotateCaptcha(rawCaptcha);
        }else {
            showWordCaptcha(rawCaptcha);
        }
    }

    @Override
    public void hideLoadView() {
        loadingView.setVisibility(View.GONE);
        // Both indicators are hidden because showLoading may have used either one.
        currentLayout().hideLoading();
    }


    private void showRotateCaptcha(CaptchaData data) {
        wordLayout.setVisibility(View.GONE);
        rotateLayout.setVisibility(View.VISIBLE);
        rotateLayout.showCaptcha(data);
    }

    private void showWordCaptcha(CaptchaData data) {
        wordLayout.setVisibility(View.VISIBLE);
        rotateLayout.setVisibility(View.GONE);

        wordLayout.showCaptcha(data);
    }

    @Override
    protected void setupViews() {
        wordLayout = (WordCaptchaLayout) ResourceHelper.findViewByName(getView(), "word_layout");
        rotateLayout = (ImageRotateVerifyLayout) ResourceHelper.findViewByName(getView(), "image_rotate_layout");
        loadingView = (LoadingView) ResourceHelper.findViewByName(getView(), "loading_view");
        wordLayout.setActionCallback(this);
        rotateLayout.setActionCallback(this);

        int dialogWidth = computeDialogWidth();
        setViewWidth(rotateLayout, dialogWidth);
        setViewWidth(wordLayout, dialogWidth);
        // 配置点字验证组件
        wordLayout.setWordSize(dialogWidth, (dialogWidth / 2));
    }

    @Override
    public void onCaptchaError(String errMsg) {
        // A non-empty message goes to finishWithResult, which shows success, calls the result
        // callback and dismisses. An empty message shows a failure and reloads.
        if (!TextUtils.isEmpty(errMsg)) {
            finishWithResult(errMsg);
        } else {
            scheduleRetry();
        }
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void onRefresh() {
        // The current layout is cleared before a new captcha is requested, so the old image and
        // input do not linger.
        resetLayout();
        loadNewCaptcha();
    }

    @Override
    public void onVerifying(String verified) {
        // The full-dialog overlay stays up while the answer is being checked.
        loadingView.setVisibility(View.VISIBLE);
        submitVerifyInput(verified);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending retry so onRefresh does not run after the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleRetry() {
        currentLayout().showFailure();
        // Removing pending callbacks first keeps at most one retry queued when errors come in
        // quick succession.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 1500);
    }

    private void finishWithResult(String reason) {
        currentLayout().showSuccess();
        // The callback is optional; the dialog dismisses either way.
        if (resultCallback != null) resultCallback.onResult(reason);
        dismiss();
    }


    private void resetLayout() {
        currentLayout().reset();
    }


    private void submitVerifyInput(String verified) {
        presenter.checkCaptcha(verified);
    }

    private CaptchaLayoutView currentLayout() {
        // Chosen by the presenter's isRevolve flag, not by which layout is visible.
        return presenter.isRevolve() ? rotateLayout : wordLayout;
    }

    private void loadNewCaptcha() {
        presenter.loadCaptcha();
    }


    /**
     * For example, a 1080 px wide screen gives 907 (1080 × 0.84 = 907.2, truncated). At density 3
     * the cap is 960 px, so the width stays 907.
     */
    private int computeDialogWidth() {
        // 获取屏幕宽度
        int screenWidth = (int) ((ScreenUtils.getScreenWidth(AppContext.AppContext())) * 0.84);
        int maxWidth = ScreenUtils.dpToPx(getActivity(), 320);
        screenWidth = Math.min(screenWidth, maxWidth);
        return screenWidth;
    }

    private void setViewWidth(View view, int width) {
        // The cast requires both layouts to sit directly in a RelativeLayout; any other parent
        // would throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }


    /**
     * Receives the message that finishWithResult passes on just before the dialog dismisses.
     */
    public interface ResultCallback {
        void onResult(String reason);
    }


}
