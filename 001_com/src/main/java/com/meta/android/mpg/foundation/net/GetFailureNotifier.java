/*
 * Delivers a GET request's IOException, as its toString text, to the callback on the main thread.
 */
package com.meta.android.mpg.foundation.net;

import java.io.IOException;

class GetFailureNotifier implements Runnable {

    final GetCallback outer;
    final IOException error;

    public GetFailureNotifier(GetCallback outer, IOException e) {
        this.outer = outer;
        this.error = e;
    }

    @Override
    public void run() {
        outer.callback.onFailure(error.toString());
    }
}
