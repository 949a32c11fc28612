/*
 * Delays tagged work on the main thread so that only the newest request per tag runs. Each call
 * bumps a per-tag counter, and a delayed task runs only if its value is still the latest; a stale
 * task reports the discard instead.
 */
package com.meta.android.mpg.mix.util3;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 防抖工具
 */
public class Debouncer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<String, AtomicInteger> sequences = Collections.synchronizedMap(new HashMap<>());

    private final long delayMillis;


    public Debouncer(long delayMillis) {
        // Zero or negative delays fall back to 300 ms.
        if (delayMillis <= 0) delayMillis = 300;
        this.delayMillis = delayMillis;
    }


    public interface Callback<T> {
        void onDiscarded(T tag, String reason);
    }


    public <T> void debounce(Runnable runnable, Callback<T> callback, String tag, T tag2, Long delay) {
        handler.removeCallbacksAndMessages(tag);


        final AtomicInteger sequence = sequences.computeIfAbsent(tag, key -> new AtomicInteger(0));
        final int current = sequence.incrementAndGet();

        final long delayMillis = (delay == null || delay <= 0) ? this.delayMillis : delay;

        handler.postDelayed(() -> {
            // Example: calls A then B on one tag take values 1 and 2; when A fires the counter
            // reads 2, so A is discarded and B later runs.
            if (current == sequence.get()) {
                runnable.run();
            } else if (callback != null && tag2 != null) {
                callback.onDiscarded(tag2, "请求被更新的请求覆盖，tag: " + tag);
                LogUtils.d(new Object[]{"DebounceUtil", "Request discarded for tag: " + tag});
            }
        }, delayMillis);

    }

    public <T> void debounce(Runnable runnable, Callback<T> callback, String tag, T tag2) {
        debounce(runnable, callback, tag, tag2, null);
    }
}
