/*
 * Receives a request's outcome on the main thread, as either a parsed object or error text.
 */
package com.meta.android.mpg.foundation.net;

public interface ResultCallback<T> {

    void onSuccess(T entity);

    void onFailure(String error);
}
