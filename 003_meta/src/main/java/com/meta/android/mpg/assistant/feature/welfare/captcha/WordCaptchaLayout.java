/*
 * A word-click captcha view. It shows a base64-decoded image in a WordImageView, with a title
 * listing the words to tap in order. When the WordImageView reports its collected input, the
 * string goes unchanged to onVerifying. The close and refresh buttons forward to onClose and
 * onRefresh. While loading, a progress bar replaces the refresh button and the title shows a
 * loading text; hideLoading swaps them back. showSuccess and showFailure color the title and leave
 * the flash or delayed reset to WordImageView.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.view.captcha.WordImageView;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.mix.codec2.BitmapCache;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.util3.ScreenUtils;

/**
 * 点字选字 View
 *
 */

public class WordCaptchaLayout extends LinearLayout implements CaptchaLayoutView {
    private ProgressBar loadingBar;
    private ImageView refreshButton;
    private WordImageView wordView;
    private CaptchaActionCallback callback;

    private TextView closeButton;
    private TextView titleText;

    public WordCaptchaLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public WordCaptchaLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WordCaptchaLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 10 dp converted to pixels serves as bottom padding, for example 30 px at density 3.
        int padding = ScreenUtils.dpToPx(getContext(), 10f);
        //设置10dp底部间距
        setPadding(0, 0, 0, padding);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        // 初始化内容
        LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId("mpg_layout_word_captcha"), this);
        closeButton = findViewById(ResourceHelper.getId("tv_delete"));
        refreshButton = findViewById(ResourceHelper.getId("tv_refresh"));
        loadingBar = findViewById(ResourceHelper.getId("rl_pb_word"));
        FrameLayout fl_word = findViewById(ResourceHelper.getId("fl_container"));
        wordView = findViewById(ResourceHelper.getId("wordView"));
        titleText = findViewById(ResourceHelper.getId("bottomTitle"));

        // Each listener checks the callback, since setActionCallback may not have been called yet.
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
        wordView.setWordListener(new WordImageView.WordListener() {
            @Override
            public void onWordsCollected(String inputResultStr) {
                if (callback != null) {
                    callback.onVerifying(inputResultStr);
                }
            }
        });
    }

    public void setActionCallback(CaptchaActionCallback callback) {
        this.callback = callback;
    }

    /**
     * CaptchaDialog passes the dialog width and half of it, for example 907 and 453 px.
     */
    public void setWordSize(int viewWidth,int viewHeight){
        wordView.setContainerSize(viewWidth,viewHeight);
    }

    @Override
    public void showLoading() {
        // The progress bar takes the refresh button's place so refresh cannot be tapped mid-load.
        loadingBar.setVisibility(VISIBLE);
        refreshButton.setVisibility(GONE);
        titleText.setTextColor(Color.BLACK);
        titleText.setText("数据加载中......");
    }

    public void showCaptcha(CaptchaData captchaData) {
        // All four fields must be present. Otherwise nothing changes, and the title keeps its
        // loading text.
        if (captchaData != null && captchaData.imageUrl != null && captchaData.challenge != null && captchaData.challenge.wordList != null) {
            int count = captchaData.challenge.wordList.size();
            StringBuilder hintBuilder = new StringBuilder();
            // The words are joined with commas and no trailing comma: the list A, B, C becomes
            // "A,B,C".
            for (int i = 0; i < count; i++) {
                hintBuilder.append(captchaData.challenge.wordList.get(i));
                if (i < count - 1) {
                    hintBuilder.append(",");
                }
            }
            wordView.setVisibility(VISIBLE);
            // The word count is passed to the view together with the hint, before the image is
            // set.
            wordView.setSize(count);
            titleText.setText("请依次点击【" + hintBuilder + "】");
            titleText.setTextColor(Color.BLACK);
            //图片设置到layout中
            Bitmap bitmap = BitmapCache.loadBase64Bitmap(captchaData.imageUrl);
            // A failed decode leaves the view's previous image in place.
            if (bitmap != null)
                wordView.setUp(bitmap);
        }
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
    }

    @Override
    public void reset() {
        // Only the word view is reset; the title text stays until the next showCaptcha or loading
        // call.
        wordView.reset();
    }

    @Override
    public void showSuccess() {
        titleText.setText("验证成功");
        titleText.setTextColor(Color.GREEN);
        // Green title plus a flash on the word view; the dialog then dismisses.
        wordView.startFlash();
    }

    @Override
    public void showFailure() {
        titleText.setText("验证失败");
        titleText.setTextColor(Color.RED);
        // Red title, and WordImageView schedules its own reset while the dialog schedules a reload
        // after 1.5 s.
        wordView.scheduleReset();
    }


}
