/*
 * On the main thread, passes the parsed GET result to onSuccess, or reports "body parse fail" when
 * parsing yielded null.
 */
package com.meta.android.mpg.foundation.net;

class GetSuccessNotifier implements Runnable {

    final GetCallback outer;
    final Object data;

    public GetSuccessNotifier(GetCallback outer, Object data) {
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
