/*
 * A rotate-to-verify captcha view. It shows a base64-decoded image that the user turns with a seek
 * bar, while the refresh button spins as a loading indicator. Seek progress maps to an angle that
 * is applied to the image live. Releasing the bar reports the angle as a string through
 * onVerifying and disables the bar, so only one answer is sent. The close and refresh buttons
 * forward to onClose and onRefresh. showCaptcha re-enables the bar, while reset and showError
 * clear the image, and reset leaves the bar disabled until the next showCaptcha.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.mix.codec2.BitmapCache;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.util3.ScreenUtils;

/**
 * 验证码滑动验证的实现View
 *
 */

public class ImageRotateVerifyLayout extends LinearLayout implements CaptchaLayoutView {
    private TextView closeButton;//关闭弹框 按钮
    private ImageView refreshButton;//刷新 按钮
    private ImageView rotateImage;//旋转的图片
    private SeekBar seekBar;//进度条
    /**
     * Recreated on each showLoading, and cancelled by hideLoading and on detach because it repeats
     * forever.
     */
    private ValueAnimator rotateAnimator;//刷新按钮的动画
    /**
     * Null until setActionCallback is called, so every listener checks it before forwarding.
     */
    private CaptchaActionCallback callback;
    private TextView errorText;

    public ImageRotateVerifyLayout(Context context) {
        super(context);
        initViews();
    }

    public ImageRotateVerifyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageRotateVerifyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 10 dp converted to pixels, for example 30 px at density 3.
        int padding=ScreenUtils.dpToPx(getContext(),10f);
        //设置10dp底部间距
        setPadding(0,0,0,padding);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId("mpg_layout_image_rotate_captcha_verify"), this);
        closeButton = findViewById(ResourceHelper.getId("tv_delete"));
        refreshButton = findViewById(ResourceHelper.getId("tv_refresh"));
        seekBar = findViewById(ResourceHelper.getId("search_bar"));
        rotateImage = findViewById(ResourceHelper.getId("iv_rotate_image"));
        errorText = findViewById(ResourceHelper.getId("tv_error_prompt"));

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });

        refreshButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer math truncates: progress 37 gives 37 × 360 / 100 = 133 degrees. Over
                // progress 0..100 the angle runs from 0 to 360.
                int angle = progress * 360 / 100;
                // 实时更新图片旋转角度（angle 范围：0 ~ 360）
                setImageRotation(angle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The angle is read from the final progress using the same formula as during the
                // drag, so the answer matches what the user saw.
                int angle = seekBar.getProgress() * 360 / 100;
                if (callback != null) {
                    callback.onVerifying(String.valueOf(angle));
                }
                // Disabling the bar stops a second drag from sending another answer; showCaptcha
                // enables it again.
                seekBar.setEnabled(false);
            }
        });
    }

    private void setImageRotation(int angle) {
        // 设置ImageView的旋转角度
        rotateImage.setPivotX(rotateImage.getWidth() / 2);
        rotateImage.setPivotY(rotateImage.getHeight() / 2);
        rotateImage.setRotation(angle);
    }

    private void resetRotation() {
        // Resets the refresh button's spin, not the captcha image.
        refreshButton.setRotation(0f);
    }


    public void setActionCallback(CaptchaActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showLoading() {
        errorText.setVisibility(GONE);
        // The old animator is cancelled first, so repeated loading calls never stack spinners on
        // the same button.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // 创建属性动画
        resetRotation();
        // Turns 0 to 360 degrees every 1000 ms and repeats until cancelled.
        rotateAnimator = ValueAnimator.ofFloat(0f, 360f).setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 设置旋转角度
                refreshButton.setPivotX(refreshButton.getWidth() / 2);
                refreshButton.setPivotY(refreshButton.getHeight() / 2);
                refreshButton.setRotation((Float) animation.getAnimatedValue());
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetRotation();
            }
        });
        rotateAnimator.start();
    }

    public void showCaptcha(CaptchaData captchaData) {
        errorText.setVisibility(GONE);
        // Clears the last answer's rotation and progress, and re-enables the bar left disabled by
        // the previous release or reset.
        rotateImage.setRotation(0);
        seekBar.setEnabled(true);
        seekBar.setProgress(0);

        // If any field is missing or decoding returns null, the image view keeps whatever it
        // showed before, possibly nothing after reset.
        if (captchaData != null && captchaData.challenge != null && captchaData.challenge.imageUrl != null) {
            Bitmap bitmap = BitmapCache.loadBase64Bitmap(captchaData.challenge.imageUrl);
            if (bitmap != null) {
                rotateImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void hideLoading() {
        // Only a running animator is cancelled; resetRotation runs regardless to straighten the
        // button.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        resetRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animation when the view leaves the window so it does not keep
        // updating a detached view.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void showSuccess() {

    }

    @Override
    public void showFailure() {
        showError("验证失败");
    }

    public void showError(String errMsg) {
        // Resource id 0 clears the image, so a failed captcha is not left on screen.
        rotateImage.setImageResource(0);
        errorText.setVisibility(VISIBLE);
        // A null or empty message falls back to the default failure text.
        errorText.setText(TextUtils.isEmpty(errMsg) ? "验证失败" : errMsg);
    }

    @Override
    public void reset() {
        errorText.setVisibility(GONE);
        rotateImage.setRotation(0);
        rotateImage.setImageResource(0);
        // The bar stays disabled after reset until showCaptcha enables it for the next captcha.
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
    }
}
