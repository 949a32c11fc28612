/*
 * Holds one tap position, which Gson writes as an object with x and y fields.
 */
package com.meta.android.mpg.foundation.view.captcha;

import com.google.gson.annotations.SerializedName;

public class CaptchaPoint {

    @SerializedName("x")
    public double posX;

    @SerializedName("y")
    public double posY;

    public CaptchaPoint(double posX, double posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
