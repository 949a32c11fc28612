/*
 * Sends the outcome of an API call to a DataCallback: a successful ApiResponse goes to onSuccess
 * with its data, and any other response, or a bare code and message, goes to onFailure. Every
 * other method forwards to one of the two dispatch overloads, so subclasses get the same
 * null-callback check and routing whichever name they call.
 */
package com.meta.android.mpg.shared.data.model;

public class ResponseDispatcher {

    /**
     * A null callback drops the result; result itself must be non-null, because isSuccess is
     * called on it without a check.
     */
    protected <T> void dispatch(DataCallback<T> callback, ApiResponse<T> result) {
        if (callback == null) return;

        if (result.isSuccess()) {
            callback.onSuccess(result.data);
        } else {
            // Failures pass the response's own code and message, not the data.
            callback.onFailure(result.code, result.message);
        }
    }

    /**
     * For errors that have no ApiResponse, such as a request that failed before a reply; it takes
     * a raw callback, so it accepts any type of data.
     */
    protected void dispatch(DataCallback callback, int code, String errorMessage) {
        if (callback != null) {
            callback.onFailure(code, errorMessage);
        }
    }

    // The same two steps under the names the subclasses call them by.
    protected <T> void notifySuccess(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void notifyError(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }

    /**
     * Each pair below has the same behaviour: the first forwards a response and the second
     * forwards a code and message.
     */
    protected <T> void onResult(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void onError(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }

    protected <T> void reportResponse(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void reportFailure(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }

    protected <T> void handleSuccess(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void handleError(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }

    protected <T> void dispatchSuccess(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void dispatchFailure(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }

    protected <T> void handleResponse(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void handleFailure(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }

    protected <T> void deliverResult(DataCallback<T> callback, ApiResponse<T> result) {
        dispatch(callback, result);
    }

    protected void deliverError(DataCallback callback, int code, String errorMessage) {
        dispatch(callback, code, errorMessage);
    }
}
