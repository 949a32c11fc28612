/*
 * Shows a captcha image and collects the points a user taps on it, in order. The caller sets how
 * many taps are expected with setSize and passes the image to setUp. setUp sizes the cover and,
 * after layout, fits the tap container to the image's aspect ratio. Each touch-down records a
 * point in dp and drops a numbered badge, and the tap that brings the count to zero sends all
 * points as JSON to the WordListener. startFlash and scheduleReset clear the badges and points one
 * second later through reset.
 */
package com.meta.android.mpg.foundation.view.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WordImageView extends FrameLayout {

    public interface WordListener {
        void onWordsCollected(String data);
    }

    private WordListener wordListener;
    /**
     * Taps still expected. It is set by setSize and decremented on every touch-down, so it goes
     * below zero if the user keeps tapping.
     */
    private int remaining = 0;
    /**
     * Tap points in dp, in tap order; its size also gives the number shown on each badge.
     */
    private List<WordPoint> collectedWords = new ArrayList<>();
    private ImageView cover;
    private FrameLayout wordContainer;
    private View flashView;

    public WordImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutId = ResourceHelper.getLayoutId("mpg_layout_captcha_word_view");
        // Inflates the layout into this view itself, so the named children below are looked up
        // inside it.
        layoutInflater.inflate(layoutId, this);
        cover = (ImageView) ResourceHelper.findViewByName(this, "iv_word_cover");
        wordContainer = (FrameLayout) ResourceHelper.findViewByName(this, "fl_word_content");
        flashView = ResourceHelper.findViewByName(this, "view_word_flash");
    }

    public void setSize(int size) {
        this.remaining = size;
    }

    /**
     * Treats the bitmap's pixel width and height as dp values when sizing the cover. The ratio
     * passed on is width over height: a 300 by 150 image gives 2, so a container measured 600 px
     * wide becomes 300 px tall.
     */
    public void setUp(Bitmap bitmap) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        float w = imageWidth, h = imageHeight;
        FrameLayout.LayoutParams layoutParams = (LayoutParams) cover.getLayoutParams();
        layoutParams.width = ScreenUtils.dpToPx(getContext(), w);
        layoutParams.height = ScreenUtils.dpToPx(getContext(), h);
        cover.setLayoutParams(layoutParams);
        cover.setImageBitmap(bitmap);
        setLocation(w * 1.0f / h);
    }

    public void setContainerSize(int widthPx, int heightPx) {
        // The cast requires the container's parent to be a LinearLayout; setLocation relies on the
        // same cast.
        LinearLayout.LayoutParams wordLayoutParams = (LinearLayout.LayoutParams) wordContainer.getLayoutParams();
        wordLayoutParams.width = widthPx;
        wordLayoutParams.height = heightPx;
        wordContainer.setLayoutParams(wordLayoutParams);
    }

    // Once measured, keeps the container's width and derives its height from the image's aspect ratio.
    private void setLocation(float ratio) {
        post(new Runnable() {
            @Override
            public void run() {
                int width = wordContainer.getMeasuredWidth();
                int height = (int) (width / ratio);
                LinearLayout.LayoutParams wordLayoutParams = (LinearLayout.LayoutParams) wordContainer.getLayoutParams();
                wordLayoutParams.width = width;
                wordLayoutParams.height = height;
                wordContainer.setLayoutParams(wordLayoutParams);
            }
        });
    }

    /**
     * The flash runs for 800 ms and the reset is posted for 1000 ms, so the badges are cleared
     * only after the sweep has finished and hidden the flash view.
     */
    public void startFlash() {
        playFlashAnimation();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 1000);
    }

    public void scheduleReset() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 1000);
    }

    private void playFlashAnimation() {
        // Slides the flash view horizontally only, from one of its own widths to the right of its
        // place to one of its own widths to the left.
        TranslateAnimation flashAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        flashAnimation.setDuration(800);
        flashView.setAnimation(flashAnimation);
        flashView.setVisibility(VISIBLE);
    }

    public void reset() {
        // Removing all views also drops the cover and the flash view, so both are added back:
        // cover first, flash on top of it. Every badge is gone after this.
        flashView.setVisibility(GONE);
        collectedWords.clear();
        wordContainer.removeAllViews();
        wordContainer.addView(cover);
        wordContainer.addView(flashView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-downs count, and returning true for every event keeps the rest of the gesture
        // delivered to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            remaining--;
            // The point is added before the badge so that the badge number, taken from the list
            // size, equals the tap's position, starting at 1.
            collectedWords.add(new WordPoint(ScreenUtils.pxToDp(getContext(), event.getX()), ScreenUtils.pxToDp(getContext(), event.getY())));
            // With setSize(3), taps one and two get badges 1 and 2, and tap three gets badge 3 and
            // sends the three points. A fourth tap is still recorded but shows no badge and sends
            // nothing.
            if (remaining > 0) {
                addBadge(event);
            } else if (remaining == 0) {
                addBadge(event);
                String result = JsonUtils.toJson(collectedWords);
                if (wordListener != null) {
                    wordListener.onWordsCollected(result);
                }
                LogUtils.e(new Object[]{"Gson().toJson(mList) = " + result});
            }
        }
        return true;
    }

    private void addBadge(MotionEvent event) {
        TextView tv = new TextView(getContext());
        // A 20 dp square badge whose margins are shifted back by half its size, 10 dp, so that it
        // is centred on the touch point.
        tv.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 20f), ScreenUtils.dpToPx(getContext(), 20f)));
        tv.setGravity(Gravity.CENTER);
        tv.setText(String.valueOf(collectedWords.size()));
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_99cc00_round"));
        MarginLayoutParams lp = (MarginLayoutParams) tv.getLayoutParams();
        lp.leftMargin = (int) (event.getX() - ScreenUtils.dpToPx(getContext(), 10f));
        lp.topMargin = (int) (event.getY() - ScreenUtils.dpToPx(getContext(), 10f));
        wordContainer.addView(tv);
    }

    public void setWordListener(WordListener wordListener) {
        this.wordListener = wordListener;
    }
}
