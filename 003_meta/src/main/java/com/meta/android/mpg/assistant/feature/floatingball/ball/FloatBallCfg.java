package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.graphics.drawable.Drawable;

/**
 * Look and first place of a float ball: its size and icon, the corner it starts from and its
 * distance from the top edge there.
 */
public class FloatBallCfg {

    public enum Gravity {
        LEFT_TOP
    }

    public final int size;
    public final Drawable icon;
    public final Gravity gravity;
    public final int margin;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int margin) {
        this.size = size;
        this.icon = icon;
        this.gravity = gravity;
        this.margin = margin;
    }
}
