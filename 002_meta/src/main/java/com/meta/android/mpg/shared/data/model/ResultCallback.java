package com.meta.android.mpg.shared.data.model;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
