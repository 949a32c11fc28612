package com.meta.android.mpg.foundation.view.captcha;

/**
 * One tap on the word captcha image, in dp; sent as JSON {"x":..,"y":..}.
 */
public class WordPoint {

    public int x;
    public int y;

    public WordPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
