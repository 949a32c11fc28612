/*
 * Keeps one process-wide timer that, while running, posts a tick to the main looper each second
 * and hands the listener the elapsed time. start resets the start time and restarts the tick
 * chain, and stop ends it. getTimeText yields "00:00" when stopped.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Counts the recording time on the main thread and reports it once a second as "mm:ss".
 */
public final class RecordTimer {

    public interface OnTickListener {
        void onTick(String chronometerText);
    }

    /**
     * Bound to the main looper, so ticks and the listener run on the main thread whatever thread
     * called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTickListener onTickListener;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (onTickListener != null) {
                onTickListener.onTick(getTimeText());
            }
            handler.postDelayed(this, 1000);
        }
    };

    private RecordTimer() {
    }

    private static class Holder {
        private static final RecordTimer INSTANCE = new RecordTimer();
    }

    public static RecordTimer getInstance() {
        return Holder.INSTANCE;
    }

    public void setOnTickListener(OnTickListener listener) {
        this.onTickListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        startTime = SystemClock.elapsedRealtime();
        // Removing a pending tick first keeps a second start from running two tick chains at once.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Time since start, "00:00" when not running.
     */
    public String getTimeText() {
        // Example: 125 000 ms elapsed gives 125 s, shown as "02:05"; minutes are not capped, so
        // 100 minutes shows as "100:00".
        long seconds = running ? (SystemClock.elapsedRealtime() - startTime) / 1000 : 0;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
