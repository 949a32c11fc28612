package com.meta.p4n.a3.p4n_c2e_s4w.download;

/**
 * A queue that decides which download may run (TaskScheduler).
 */
public interface MessageQueue {
}
