package com.meta.android.mpg.mix.captcha;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A captcha challenge from the server, shown before a welfare is received. Type "revolve" asks to
 * turn an image upright; any other type asks to tap words on the image in order. Images come as
 * base64 data.
 */
public class CaptchaData {

    @SerializedName("type")
    public String type;

    /**
     * Identifies the challenge when the answer is checked.
     */
    @SerializedName("token")
    public String token;

    /**
     * AES key the word answer is encrypted with.
     */
    @SerializedName("key")
    public String key;

    /**
     * The word challenge's image.
     */
    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("challenge")
    public Challenge challenge;

    public static class Challenge {

        /**
         * Words to tap, in order.
         */
        @SerializedName("wordList")
        public List<String> wordList;

        /**
         * The image to turn upright.
         */
        @SerializedName("imageUrl")
        public String imageUrl;
    }
}
