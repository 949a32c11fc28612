package com.meta.android.mpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Runs the main looper until an asynchronous answer has arrived (at most 5 s). */
public final class Await {

    private Await() {
    }

    public static <T> T result(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
