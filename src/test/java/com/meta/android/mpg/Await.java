package com.meta.android.mpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Runs the main looper until an asynchronous answer has arrived (at most 10 s on the wall clock, however loaded the machine). */
public final class Await {

    /** How long a wait may last on the wall clock before the test gives up. */
    private static final long LIMIT_MILLIS = 10_000;

    private Await() {
    }

    public static <T> T result(AtomicReference<T> result) throws InterruptedException {
        until(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until the condition holds (at most 10 s); whether it holds. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + LIMIT_MILLIS; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper, its clock too (past the SDK's click throttle and delays), until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + LIMIT_MILLIS; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
