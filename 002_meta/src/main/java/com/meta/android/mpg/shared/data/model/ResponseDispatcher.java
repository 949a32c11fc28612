package com.meta.android.mpg.shared.data.model;

public class ResponseDispatcher {

    protected <T> void dispatch(ResultCallback<T> callback, ResponseResult<T> result) {
        if (callback == null) return;

        if (result.isSuccess()) {
            callback.onSuccess(result.data);
        } else {
            callback.onFailure(result.code, result.message);
        }
    }

    protected void dispatch(ResultCallback callback, int code, String errorMessage) {
        if (callback != null) {
            callback.onFailure(code, errorMessage);
        }
    }
}
