/*
 * Runs on the main thread, giving the parsed JSON post result to onSuccess, or "body parse fail"
 * to onFailure when parsing gave null.
 */
package com.meta.android.mpg.foundation.net;

class ObjectSuccessNotifier implements Runnable {

    final ObjectCallback outer;
    final Object data;

    public ObjectSuccessNotifier(ObjectCallback outer, Object data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void run() {
        if (data != null) {
            outer.callback.onSuccess((data));
        } else {
            outer.callback.onFailure("body parse fail");
        }
    }
}
