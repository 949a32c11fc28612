/*
 * Passes a JSON post's network IOException, as its toString text, to the callback on the main
 * thread.
 */
package com.meta.android.mpg.foundation.net;

import java.io.IOException;

class ObjectFailureNotifier implements Runnable {
    final ObjectCallback outer;
    final IOException error;

    public ObjectFailureNotifier(ObjectCallback outer, IOException e) {
        this.outer = outer;
        this.error = e;
    }

    @Override
    public void run() {
        outer.callback.onFailure(error.toString());
    }
}
