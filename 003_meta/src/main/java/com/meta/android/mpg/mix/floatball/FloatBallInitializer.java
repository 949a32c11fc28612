package com.meta.android.mpg.mix.floatball;

import android.content.Context;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.mix.util3.ScreenUtils;

/**
 * Sets the float ball window sizes from the screen density, once.
 */
public class FloatBallInitializer {

    private boolean initialized;

    private static class Holder {
        private static final FloatBallInitializer INSTANCE = new FloatBallInitializer();
    }

    public static FloatBallInitializer getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // 33dp ball; the red dot adds 8dp on the top and right.
        FloatBall.ballSize = ScreenUtils.dpToPx(context, 33.0F);
        FloatBall.expandedWidth = ScreenUtils.dpToPx(context, 41.0F);
        FloatBall.expandedHeight = ScreenUtils.dpToPx(context, 41.0F);
    }
}
