package com.meta.android.mpg.foundation.net;

class ObjectSuccessNotifier implements Runnable {

    final ObjectCallback outer;
    final Object data;

    public ObjectSuccessNotifier(ObjectCallback obj, Object data) {
        this.outer = obj;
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
