/*
 * Holds one process-wide set of three executors. The single-thread executor is returned by
 * getDiskIO, diskIO and getIoExecutor, the fixed pool by ioThread and workThread, and the
 * main-thread executor posts to the main Looper. getInstance builds the shared set lazily with
 * double-checked locking. The public constructor instead creates a separate set with its own
 * threads on every call.
 */
package com.meta.android.mpg.mix.util3;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Global executor pools for the whole application.
 */
public final class AppExecutors {

    /**
     * volatile, so a thread that sees a non-null instance in the unsynchronized first check also
     * sees its fully constructed fields.
     */
    private static volatile AppExecutors instance;


    private static final int cores = Runtime.getRuntime().availableProcessors();
    /**
     * Cores minus one, clamped to 2..4: 1 or 2 cores give 2, 4 cores give 3, 8 or more give 4.
     */
    private static final int threadPoolSize = Math.max(2, Math.min(cores - 1, 4));

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        // Shared by every thread this factory creates, so thread names count up #1, #2, ... across
        // the pool's lifetime.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SdkExecutors #" + threadNumber.getAndIncrement());
        }
    };

    private final Executor diskIO;

    private final Executor networkIO;

    private final Executor mainThread;


    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(threadPoolSize,
                threadFactory)
                , new MainThreadExecutor());
    }


    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }


    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor getIoExecutor() {
        return diskIO;
    }

    public Executor ioThread() {
        return networkIO;
    }

    public Executor workThread() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }


    private static class MainThreadExecutor implements Executor {


        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // The command runs later from the main thread's message queue, even when execute is
            // itself called on the main thread.
            handler.post(command);
        }
    }
}
