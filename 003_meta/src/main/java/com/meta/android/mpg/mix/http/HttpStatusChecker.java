package com.meta.android.mpg.mix.http;

/**
 * Http status checker.
 */
public class HttpStatusChecker {
    /**
     * whether the given code be retryable.
     * @param httpCode http code from http response head
     * @return true or false
     */
    public static boolean isRetryable(int httpCode) {
        return httpCode == 502 || httpCode == 503 || httpCode == 429;
    }
}
