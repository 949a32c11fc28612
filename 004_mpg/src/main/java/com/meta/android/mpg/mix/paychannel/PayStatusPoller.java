/*
 * Polls whether an order is paid, every 2 s after start(), until it is paid or 15 minutes have
 * passed, then notifies the listener. Each response either stops polling and calls onSuccess, or
 * goes through checkTimeout, which reschedules the poll or stops and calls onTimeout. A failed
 * query counts the same as an unpaid one.
 */
package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class PayStatusPoller {
    private String orderCode;
    private long startTime;
    /**
     * Incremented by every stop(). A response carrying an older value belongs to a stopped or
     * replaced run and is ignored, because stop() removes only the pending task and not a request
     * already in flight.
     */
    private int generation;
    private PollListener listener;
    private final ChannelRepository repository = new ChannelRepository();

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollStatus();
        }
    };

    public interface PollListener {
        void onSuccess();

        void onTimeout();
    }

    public void start(String orderCode, PollListener listener) {
        // Calling stop() first discards any earlier poll, so two runs never share the handler.
        stop();
        this.orderCode = orderCode;
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
        ThreadUtil.getHandler().postDelayed(pollTask, 2000);
    }

    public void stop() {
        ThreadUtil.getHandler().removeCallbacks(pollTask);
        orderCode = null;
        startTime = 0;
        generation++;
    }

    private void pollStatus() {
        // orderCode is cleared by stop(), so a task that runs after stopping returns here.
        String code = orderCode;
        if (code == null) {
            return;
        }
        final int gen = generation;
        repository.queryPayStatus(code, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paid) {
                if (gen != generation) {
                    return;
                }
                if (Boolean.TRUE.equals(paid)) {
                    // stop() runs before the listener, so a listener that calls start() again is
                    // not cancelled afterwards.
                    stop();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    checkTimeout();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (gen != generation) {
                    return;
                }
                checkTimeout();
            }
        });
    }

    private void checkTimeout() {
        long duration = System.currentTimeMillis() - startTime;
        // 15 * 60 * 1000 = 900000 ms, measured from start(). A response handled at 900001 ms ends
        // polling with onTimeout.
        if (duration >= 15 * 60 * 1000) {
            stop();
            if (listener != null) {
                listener.onTimeout();
            }
        } else {
            ThreadUtil.getHandler().postDelayed(pollTask, 2000);
        }
    }
}
