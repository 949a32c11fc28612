/*
 * Runs on the main thread and passes the network IOException to the form request's callback as its
 * toString text.
 */
package com.meta.android.mpg.foundation.net;

import java.io.IOException;

class FormFailureNotifier implements Runnable {
    final FormCallback outer;
    final IOException error;

    FormFailureNotifier(FormCallback outer, IOException e) {
        this.outer = outer;
        this.error = e;
    }

    @Override
    public void run() {
        outer.callback.onFailure(error.toString());
    }
}
