/*
 * Lets only one ProxyTask be current at a time, keyed by taskId. startTask registers a task and
 * picks the best registered one: the smallest remaining bytes when state is 2, otherwise the
 * highest retry count. If the winner is already current, only callbacks move; otherwise the
 * current task is paused, marked inactive and kept registered, and the winner becomes current.
 * stopTask removes a task and, if it was current, picks and rebuilds a successor.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.callback.ReportListener;
import com.meta.android.mpg.mix.util3.AppLog;

import java.util.HashMap;
import java.util.Map;

public class TaskScheduler implements MessageQueue {

    // 2 selects by remaining download size, otherwise by retry count
    private volatile int state = 1;
    private volatile ProxyTask currentTask = null;

    private final Map<String, ProxyTask> tasks = new HashMap<>();

    private ReportListener listener;

    /**
     * Ties keep the earlier candidate, so the passed task wins ties against registered ones. It is
     * also visited in the loop, and comparing it with itself never replaces it.
     */
    private synchronized ProxyTask selectBestTask(ProxyTask accepted) {
        if (accepted != null) {
            tasks.put(accepted.taskId, accepted);
        }
        ProxyTask candidate = accepted;
        for (ProxyTask task : tasks.values()) {
            if (candidate == null) {
                candidate = task;
            } else if (state == 2) {
                // Takes the larger of the two progress readings and divides by 1000, then clamps
                // the result to a 0..100 percentage.
                float progressA = 1f * Math.max(task.task.progressTracker.getProgress(), task.task.lastProgress.get()) / 1000f;
                float progressB = 1f * Math.max(candidate.task.progressTracker.getProgress(), candidate.task.lastProgress.get()) / 1000f;
                if (progressA < 0) {
                    progressA = 0;
                } else if (progressA > 100) {
                    progressA = 100;
                }
                if (progressB < 0) {
                    progressB = 0;
                } else if (progressB > 100) {
                    progressB = 100;
                }
                // Compares remaining bytes: a 1000-byte file at 40% (600 left) beats a 2000-byte
                // file at 50% (1000 left).
                if (task.fileSize * (100f - progressA) < candidate.fileSize * (100f - progressB)) {
                    candidate = task;
                }
            } else if (task.retryCount > candidate.retryCount) {
                candidate = task;
            }
        }
        AppLog.log("<h4xd6d> final rebuild using %s", candidate);
        if (candidate != null) {
            AppLog.log("<h4xd6d> using rebuild start %s", candidate.taskId);
        }
        return candidate;
    }

    private void reportCurrent(ProxyTask task) {
        if (listener != null) {
            listener.recordEvent(task.taskId, task.getLock());
        }
    }

    private void notifyStopped(ProxyTask task) {
        if (listener != null) {
            listener.recordLog(task.taskId, task.getLock());
        }
    }

    /**
     * Compares by taskId, so a different ProxyTask object with the same id still counts as
     * current.
     */
    boolean isCurrent(ProxyTask task) {
        if (currentTask == null) {
            return false;
        }
        return currentTask.taskId.equals(task.taskId);
    }

    /**
     * A task may keep running only while it is the current one; a displaced task is withdrawn.
     */
    synchronized boolean canRun(ProxyTask task) {
        return isCurrent(task);
    }

    public synchronized boolean startTask(ProxyTask task) {
        AppLog.log("<h4xd6d> onStartTask %s", task == null ? null : task.taskId);
        if (task == null) {
            return false;
        }
        tasks.put(task.taskId, task);
        ProxyTask candidate = selectBestTask(task);
        // The winner is already current: its callbacks go onto the current object, which may be a
        // separate object with the same id, and false reports that nothing new started.
        if (isCurrent(candidate)) {
            candidate.handOver(currentTask);
            AppLog.log("<h4xd6d> it is current proxy");
            return false;
        }
        if (currentTask != null) {
            AppLog.log("<h4xd6d> stop and put proxy %s", currentTask.taskId);
            // The displaced task is paused but stays registered, so it can be chosen again when
            // the current one stops.
            currentTask.task.pause();
            currentTask.active = false;
            tasks.put(currentTask.taskId, currentTask);
        }
        currentTask = candidate;
        // The requesting task's callbacks go to the chosen candidate, which may be a different
        // task.
        task.handOver(candidate);
        reportCurrent(currentTask);
        return true;
    }

    synchronized boolean stopTask(ProxyTask task) {
        try {
            AppLog.log("<h4xd6d> before %s", tasks.keySet());
            // A task paused by startTask (active false) that is not current stays registered.
            if (task.active || isCurrent(task)) {
                AppLog.log("<h4xd6d> remove from pre %s", task.taskId);
                tasks.remove(task.taskId);
            }
            AppLog.log("<h4xd6d> onStopTask " + task.taskId);

            notifyStopped(task);
            if (!isCurrent(task)) {
                AppLog.log("<h4xd6d> it is not current, just ignore %s current is %s", task.taskId, currentTask == null ? "null" : currentTask.taskId);
                return false;
            }
            currentTask = null;
            if (tasks == null || tasks.size() == 0) {
                return false;
            }
            // The current slot is cleared first, so any remaining task can become the successor.
            ProxyTask rebuild = selectBestTask(null);
            if (rebuild == null) {
                return false;
            }
            try {
                // The successor restarts through a new task built from its builder; any failure is
                // printed and reported as false.
                rebuild.listener.build().refresh();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            // Runs on every return path, including the early ones.
            AppLog.log("<h4xd6d> after %s", tasks.keySet());
        }
    }
}
