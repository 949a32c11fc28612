package com.meta.android.mpg.mix.result;

/**
 * Outcome the authorization web page reports through its callback URL.
 */
public class AuthResult {

    public int code;
    public String message;
    public String token;

    public boolean isSuccess() {
        return code == 200;
    }
}
