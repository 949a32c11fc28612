/*
 * Decides on the main thread whether a form post succeeded. With no responseType only HTTP 200
 * counts, and onSuccess then receives a null body; otherwise success means the body parsed to a
 * non-null object.
 */
package com.meta.android.mpg.foundation.net;

import okhttp3.Response;

class FormResponseNotifier implements Runnable {

    final FormCallback outer;
    final Response response;
    final Object body;

    public FormResponseNotifier(FormCallback outer, Response response, Object result) {
        this.outer = outer;
        this.response = response;
        this.body = result;
    }

    @Override
    public void run() {
        if (outer.responseType == null) {
            int status = response.code();
            if (status == 200) {
                outer.callback.onSuccess(body);
            } else {
                outer.callback.onFailure("response code error");
            }
        } else {
            if (body != null) {
                outer.callback.onSuccess(body);
            } else {
                outer.callback.onFailure("body parse fail");
            }
        }
    }
}
