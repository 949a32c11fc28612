/*
 * Result callback: onSuccess with the data, or onFailure with a code and message.
 */
package com.meta.android.mpg.shared.data.model;

public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
