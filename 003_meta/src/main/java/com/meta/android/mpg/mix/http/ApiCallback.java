package com.meta.android.mpg.mix.http;

/**
 * JsonResponseParser for api calls. A failure goes to onError unless onFailure is overridden.
 *
 * @param <T> response type
 */
public abstract class ApiCallback<T> extends JsonResponseParser<T> {

    @Override
    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }
}
