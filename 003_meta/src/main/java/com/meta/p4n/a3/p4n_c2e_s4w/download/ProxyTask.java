/*
 * Pairs a download task and its builder with the id, retry count and file size that the scheduler
 * ranks by; active is cleared when the scheduler pauses it, and handOver copies this task's
 * callbacks onto another.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

class ProxyTask {
    final String taskId;
    final int retryCount;
    final long fileSize;
    final DownloadTask task;
    final DownloadBuilder listener;
    volatile boolean active = true;

    ProxyTask(String taskId, int retryCount, long fileSize, MessageActions task, MessageProvider listener) {
        this.taskId = taskId;
        this.retryCount = retryCount;
        this.fileSize = fileSize;
        this.task = (DownloadTask) task;
        this.listener = (DownloadBuilder) listener;
    }

    void handOver(ProxyTask other) {
        if (other == this) {
            return;
        }
        other.task.copyCallbacksFrom(task);
    }

    Object getLock() {
        return listener.lock;
    }
}
