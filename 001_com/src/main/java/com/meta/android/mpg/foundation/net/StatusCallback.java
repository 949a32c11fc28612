/*
 * A ResultCallback that can also receive the HTTP status code, which only the JSON post handler
 * reports.
 */
package com.meta.android.mpg.foundation.net;

public abstract class StatusCallback<T> implements ResultCallback<T> {

    public void onStatusCode(int code) {
    }
}
