/*
 * Runs a tap-the-points captcha over an image. setUp shows the bitmap and sizes the content frame
 * to its aspect ratio, and setSize sets how many taps are expected. Each press records its
 * position in dp and places a numbered marker. When the count reaches zero, the points go to the
 * listener as JSON. start plays a flash sweep and then resets. reset clears the points and markers
 * but not the count, so setSize must be called again before each round.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util.ConsoleLogger;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class WordImageView extends FrameLayout {

    private ImageView coverView;
    private FrameLayout contentLayout;
    private View flashView;

    /**
     * Number of taps still expected. setSize sets it, each press counts it down, and reset leaves
     * it unchanged.
     */
    private int size = 0;
    private WordListener listener;

    /**
     * Tap positions in dp, kept in tap order. They are serialized as the result once the count
     * reaches zero.
     */
    private List<CaptchaPoint> points = new ArrayList<>();

    public WordImageView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void setLocation(final float ratio) {

        // Posting waits for layout so that the measured width is known. A 300 x 150 bitmap gives
        // ratio 2, so a 600 px wide frame becomes 300 px tall. The frame's parent must use
        // LinearLayout params for the cast.
        post(new Runnable() {
            @Override
            public void run() {

                int width = contentLayout.getMeasuredWidth();
                int height = (int) (width / ratio);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

                params.width = width;
                params.height = height;

                contentLayout.setLayoutParams(params);
            }
        });
    }

    private void startFlashAnimation() {

        // Slides the flash overlay horizontally from one of its own widths to the right to one to
        // the left, a full sweep.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay again once the sweep ends.
                flashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(800);

        flashView.setAnimation(translateAnimation);

        flashView.setVisibility(View.VISIBLE);
    }

    private void addMarker(MotionEvent event){
        TextView textView = new TextView(getContext());
        // A 20 dp square badge. Subtracting 10 dp from the touch point in the margins centers it
        // on the tap.
        textView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(getContext(), 20), DisplayUtils.dp2px(getContext(), 20)));
        textView.setGravity(Gravity.CENTER);
        // Runs after the point is added, so the first tap shows 1 and the second shows 2.
        textView.setText(String.valueOf(points.size()));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_99cc00_round"));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        params.leftMargin = (int) (event.getX() - DisplayUtils.dp2px(getContext(), 10));
        params.topMargin = (int) (event.getY() - DisplayUtils.dp2px(getContext(), 10));

        contentLayout.addView(textView);
    }

    public void initViews(Context context) {

        // Views are looked up by name through ResourceHelper, so the inflated layout must define
        // these three names.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("mpg_layout_captcha_word_view"), this);

        coverView = (ImageView) ResourceHelper.findViewByName(this, "iv_word_cover");
        contentLayout = (FrameLayout) ResourceHelper.findViewByName(this, "fl_word_content");
        flashView = ResourceHelper.findViewByName(this, "view_word_flash");

    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUp(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Bitmap pixel sizes go through dp2px, so a 300 px wide bitmap is laid out 300 dp wide.
        FrameLayout.LayoutParams params = (LayoutParams) coverView.getLayoutParams();
        params.width = DisplayUtils.dp2px(getContext(), width);
        params.height = DisplayUtils.dp2px(getContext(), height);
        coverView.setLayoutParams(params);

        coverView.setImageBitmap(bitmap);

        setLocation(1f * width / height);
    }

    public void resizeContent(int w, int h) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        params.width = w;
        params.height = h;

        contentLayout.setLayoutParams(params);

    }


    public void start() {

        startFlashAnimation();

        // Resets 1 s after start, which is 200 ms after the 800 ms flash ends. Any taps and
        // markers made in between are cleared.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                reset();
            }
        }, 1000);
    }

    public void scheduleReset(){
        // Same delayed reset as start, without the flash.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                reset();
            }
        }, 1000);
    }


    public void reset() {

        flashView.setVisibility(View.GONE);

        points.clear();

        // Removing all children drops the markers but also the cover and the flash, so both are
        // added back. The cover goes first so the flash draws over it.
        contentLayout.removeAllViews();
        contentLayout.addView(coverView);
        contentLayout.addView(flashView);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only presses are counted. Moves and releases are still consumed by the return of true
        // below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            size--;
            // Stored in dp so the result does not depend on screen density.
            points.add(new CaptchaPoint(DisplayUtils.px2dp(getContext(), event.getX()), DisplayUtils.px2dp(getContext(), event.getY())));

            // With size 3, the third press brings it to 0, adds its marker and sends all three
            // points. Later presses push size below zero: their points are still stored, but no
            // marker or result follows.
            if (size > 0) {
                addMarker(event);
            } else if (size == 0) {
                addMarker(event);
                String result = GsonUtils.toJson(points);

                // Without a listener the result is only logged.
                if (listener != null){
                    listener.onResult(result);
                }

                ConsoleLogger.log(new Object[]{"Gson().toJson(mList) = " + result});
            }
        }
        return true;
    }

    public void setWordListener(WordListener listener) {
        this.listener = listener;
    }

    public interface WordListener {
        void onResult(String result);
    }

}
