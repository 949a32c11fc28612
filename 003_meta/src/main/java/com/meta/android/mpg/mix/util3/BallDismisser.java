package com.meta.android.mpg.mix.util3;

import com.meta.android.mpg.mix.floatball.FloatBallController;
import com.meta.android.mpg.mix.floatball.FloatBallPrefs;

/**
 * The player tapped the float ball: its red dot goes away for good.
 */
public class BallDismisser {

    private static class Holder {
        private static final BallDismisser INSTANCE = new BallDismisser();
    }

    public static BallDismisser getInstance() {
        return Holder.INSTANCE;
    }

    public void dismiss() {
        if (FloatBallPrefs.isNeedReadDot()) {
            FloatBallPrefs.setNeedReadDot(false);
            FloatBallController.getInstance().refreshCurrent();
        }
    }
}
