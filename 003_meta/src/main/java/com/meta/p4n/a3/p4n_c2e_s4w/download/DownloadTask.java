/*
 * Downloads one remote or local file into a temporary file next to its target, split into
 * byte-range segments that several pooled jobs fetch in parallel and write through memory maps.
 * Calling refresh or startSafely passes through the optional scheduler into runDownload, which
 * runs prepareSegments, then fetchSegments (load saved segments or split anew), then startWorkers,
 * then downloadSegment, then readLoop. Afterwards it checks the hash, renames the file and reports
 * the result. The threads share the volatile status, the activeWorkers count, segmentStore and
 * adaptive timeouts. Progress, speed, first progress, pause and result reach the callbacks on pool
 * threads.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.meta.android.mpg.mix.callback.FirstProgressCallback;
import com.meta.android.mpg.mix.callback.CompleteCallback;
import com.meta.android.mpg.mix.callback.HashCallback;
import com.meta.android.mpg.mix.callback.PauseCallback;
import com.meta.android.mpg.mix.callback.ProgressCallback;
import com.meta.android.mpg.mix.callback.SpeedCallback;
import com.meta.android.mpg.mix.digest.DigestAlgorithm;
import com.meta.android.mpg.mix.digest.Digests;
import com.meta.android.mpg.mix.file.FileUtils;
import com.meta.android.mpg.mix.util.IoUtils;
import com.meta.android.mpg.mix.util.MappedFiles;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BeforeCompleteException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ChunkFileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.DeadStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileSizeException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InactiveStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NetException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ParseZipEndException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.PauseInterceptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.RetryException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.StorageNotEnoughException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.UnexpectedStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ZipRebuildException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import lombok.SneakyThrows;

/**
 * One task serves a single download. runDownload proceeds only while status is INACTIVE and ends
 * by setting DEAD, so each instance performs at most one run. refresh and pause are the
 * MessageActions entry points.
 */
public class DownloadTask implements MessageActions {
    /**
     * Shared by all tasks. A SynchronousQueue holds nothing, so each submitted job takes an idle
     * thread or starts a new one and never waits behind other jobs. Idle threads end after 60
     * seconds.
     */
    private final static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<>());


    /**
     * interrupt installs this in place of the real progress callback, so updates already queued on
     * the pool go nowhere.
     */
    private static final ProgressCallback NO_OP_PROGRESS = (current, max) -> {
        // nothing
    };

    /**
     * Counts jobs started by submitJob that are still running. prepareSegments polls it to decide
     * when the download work has stopped.
     */
    private final AtomicInteger activeWorkers = new AtomicInteger(0);

    /**
     * Written from several threads. Worker loops and readLoop keep going only while it is ACTIVE,
     * and pause or interrupt stop them by changing it.
     */
    public volatile Status status = Status.INACTIVE;

    /**
     * Replaced by fallbackUrl and by a redirect handled in responseCodeOf. New connections always
     * read the current value.
     */
    volatile URL url; // mutable for fallback and redirect
    volatile String urlStr; // mutable for location redirect
    /**
     * One read-only handle per file: URL, guarded by its own monitor. runDownload closes them all
     * at the end and sets closed so openFile cannot add more.
     */
    private final Map<URL, RandomAccessFile> openFiles = new HashMap<>();
    private volatile boolean closed = false;
    /**
     * tempFile receives all writes and is renamed to finalFile only after a successful, verified
     * run.
     */
    final File finalFile, tempFile;

    /**
     * May start at 0 (unknown). It is later filled from Content-Length in fetchWithRetry or from
     * the loaded segment data in fetchSegments.
     */
    final AtomicLong fileSize;
    final int threadCount;
    final long segmentSize;
    final DigestAlgorithm digest;
    final String expectedHash;
    final String tempFilePath;
    final TaskScheduler queue;
    /**
     * May be null; the first-progress delay is then measured from startedAt instead.
     */
    final Long startTime;
    volatile ProgressCallback progressCallback;
    volatile CompleteCallback resultCallback;
    volatile PauseCallback pauseCallback;
    volatile HashCallback hashCallback;
    volatile SpeedCallback speedCallback;
    volatile FirstProgressCallback firstProgressCallback;

    /**
     * Holds the threads currently inside readLoop's stream loop, so pause and interrupt can
     * interrupt blocked reads.
     */
    final Set<Thread> workerThreads = Collections.synchronizedSet(new HashSet<>());
    /**
     * Lower bound for posted progress, taken from the constructor for a resumed download.
     * fetchSegments resets it to 0 when the segments are rebuilt.
     */
    final AtomicLong lastProgress;
    /**
     * Built with the proxy settings. It is also the token handed to the scheduler's startTask,
     * stopTask and canRun.
     */
    final ProxyTask segmentInfo;
    /**
     * Set by prepareSegments when lagCounter passes its limit. runDownload turns it into a
     * NetException.
     */
    volatile boolean tooManyRetries = false;
    /**
     * Failure score: increaseLag adds at most one per 64 ms, and decreaseLag trims 10% after
     * successful reads.
     */
    private AtomicInteger lagCounter = new AtomicInteger(0);

    /**
     * Combines real and synthetic progress phases into the value that updateProgress posts.
     */
    final ProgressTracker progressTracker = new ProgressTracker();

    /**
     * Both timeouts are in milliseconds and adapt between 4000 and 16000: a response or a
     * successful read lowers them by 1280, a failure raises them by 4096.
     */
    private final AtomicInteger connectTimeout = new AtomicInteger(4000);
    private final AtomicInteger readTimeout = new AtomicInteger(4000);
    /**
     * Open HTTP connections, kept so closeConnections can disconnect them all at once.
     */
    private final List<URLConnection> connections = new Vector<>();
    /**
     * Bytes received per whole second since startedAt. Only jobs on singleExecutor touch it, so a
     * plain HashMap is used.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, AtomicLong> speedBuckets = new HashMap<>();

    //当前下载的chunk数据
    private volatile TempDownloadFile segmentStore = null;
    /**
     * Set when runDownload switches to ACTIVE. Speed buckets and log timings are measured from it.
     */
    private volatile long startedAt = 0;
    /**
     * Time of the last non-forced closeConnections pass, used to allow at most one such pass per 5
     * seconds.
     */
    private long lastStopCheckAt = 0;
    /**
     * Counts interrupt() calls; the running total goes to pauseCallback.onInterrupt.
     */
    private final AtomicInteger interruptCount = new AtomicInteger(0);
    /**
     * Highest progress posted so far, which keeps postProgress from moving backwards.
     */
    private volatile long lastProgressValue = 0;
    /**
     * null until the first report, then the baseline for detecting the first real advance. It is
     * set to -1 once that advance is reported.
     */
    private volatile Long lastReportedProgress = null;
    private final AtomicInteger progressCounter = new AtomicInteger(0);
    /**
     * Ensures the time to the first opened stream is logged once.
     */
    private final AtomicBoolean firstStreamReported = new AtomicBoolean(false);
    /**
     * Runs recordSpeed updates one after another so speedBuckets sees a single thread. runDownload
     * shuts it down at the end.
     */
    private Executor singleExecutor = Executors.newSingleThreadExecutor();
    private volatile long speedCurrent = 0;
    private volatile long lastSpeedReportAt = 0;
    /**
     * Time of the last counted lag increment; increaseLag uses it to ignore failures closer
     * together than 64 ms.
     */
    private long lastBackoffAt = 0;

    /**
     * PAUSED and INTERRUPT are set from outside, DEAD marks the end of a run, and the two error
     * values are mapped to exceptions in runDownload.
     */
    public enum Status {
        INACTIVE,
        ACTIVE,
        DEAD,
        INTERRUPT,
        REBUILD_TASK_ERROR, //zip容器重建失败
        CHUNK_FILE_ERROR, //生成的chunkFile 文件指针无效
        PAUSED,
    }

    /**
     * Throws FileException when the temp file's canonical path cannot be resolved. No network or
     * disk I/O is started here.
     */
    DownloadTask(
            // infra
            final MessageProvider messageProvider,

            // url
            final URL url,
            final String urlStr,

            final File file,
            final long fileSize,
            final int threadCount,
            final long segmentSize,
            final long lastProgress,

            final Long startTime,
            final DigestAlgorithm digest,
            final String expectedHash,
            final MessageQueue queue,

            final String proxyHost,
            final int proxyPort,
            final long proxyTimeout,

            //hash callback
            final HashCallback hashCallback,
            // result callback
            final CompleteCallback resultCallback,
            //pause callback
            final PauseCallback pauseCallback,

            //progress callback
            final ProgressCallback progressCallback,
            final SpeedCallback speedCallback,
            final FirstProgressCallback firstProgressCallback) throws FileException {
        this.finalFile = file;
        // Hashes url.getFile(), which is the path plus query. Different URLs saved under the same
        // target name therefore get separate temp files.
        final String tempFileDigest = Digests.sha1.digestHex(url.getFile());
        //把文件名拼装成xxx.<digest>.meta.tmp.dl
        this.tempFile = new File(file.getParentFile(), file.getName() + "." + tempFileDigest + ".meta.tmp.dl");
        try {
            // Interning makes equal canonical paths the same String object. runDownload locks on
            // it, so tasks in this process that share a temp file run one at a time.
            this.tempFilePath = tempFile.getCanonicalPath().intern();
        } catch (IOException e) {
            throw new FileException(e, 1);
        }

        this.url = url;
        this.urlStr = urlStr;
        this.fileSize = new AtomicLong(fileSize);
        this.threadCount = threadCount;
        this.segmentSize = segmentSize;
        this.lastProgress = new AtomicLong(lastProgress);
        this.digest = digest;
        this.expectedHash = expectedHash;
        this.hashCallback = hashCallback;
        this.startTime = startTime;
        this.resultCallback = resultCallback;
        this.pauseCallback = pauseCallback;
        this.progressCallback = progressCallback;
        this.speedCallback = speedCallback;
        this.firstProgressCallback = firstProgressCallback;
        // queue must be a TaskScheduler or null; any other MessageQueue fails this cast.
        this.queue = (TaskScheduler) queue;
        // segmentInfo receives this task and the message provider along with the proxy host, port
        // and timeout.
        this.segmentInfo = new ProxyTask(proxyHost, proxyPort, proxyTimeout, this, messageProvider);
    }

    /**
     * Uses the current adaptive timeouts as the minimum values.
     */
    private URLConnection currentConnection() {
        return openConnection(connectTimeout.get(), readTimeout.get());
    }

    /**
     * 初始化连接
     */
    @SneakyThrows
    private URLConnection openConnection(int minConnectTimeout, int minReadTimeout) {
        // Each timeout becomes the larger of the requested minimum and the adaptive value. For
        // example, with connectTimeout at 4000 a request for 8000 uses 8000, and with
        // connectTimeout at 12000 it uses 12000. checkInterrupt runs before and after opening so a
        // paused or interrupted task fails early. An IOException becomes NetException, and
        // @SneakyThrows lets the checked error-code exceptions pass without being declared.
        try {
            final long cost = System.currentTimeMillis();
            checkInterrupt();

            final HttpURLConnection connection;
            minConnectTimeout = connectTimeout.get() > minConnectTimeout ? connectTimeout.get()
                    : minConnectTimeout;

            minReadTimeout = readTimeout.get() > minReadTimeout ? readTimeout.get()
                    : minReadTimeout;
            if (this.url.getProtocol().equals("file")) {
                // file: URLs are served by a LocalRangeConnection over the cached handle from
                // openFile; timeouts and the HTTP method are not applied to them.
                return new LocalRangeConnection(this.url, (openFile(this.url)));
            } else {
                connection = (HttpURLConnection) this.url.openConnection();
                checkInterrupt();
                // Registration runs as a pool job, so for that moment it also counts in
                // activeWorkers.
                submitJob(() -> connections.add(connection));

                connection.setRequestMethod("GET");
                connection.setConnectTimeout(minConnectTimeout);
                connection.setReadTimeout(minReadTimeout);
            }

            final long openCost = System.currentTimeMillis() - cost;
            // Only slow opens, over 200 ms, are logged.
            if (openCost > 200) {
                AppLog.warn("<h4xd6d> openUrl cost:%s", openCost);
            }

            return connection;
        } catch (IOException e) {
            throw new NetException(e, 1);
        }
    }

    /**
     * If a scheduler is present and startTask refuses the task, the job is skipped without any
     * callback. Once admitted, the slot is always released in finally, even if the job throws.
     */
    private void runQueued(final Runnable job) {
        // if no queue configured it runs on default way
        if (queue == null || queue.startTask(segmentInfo)) {
            AppLog.warn("<h4xd6d> 下载监听----queueCheckWrap执行了----" + queue);
            try {
                job.run();
            } finally {
                try {
                    if (queue != null) {
                        queue.stopTask(segmentInfo);
                    }
                } catch (Throwable t) {
                    AppLog.error(t, "<h4xd6d>");
                }
            }
        }
    }

    /**
     * When the scheduler withdraws permission, the task is interrupted here, which sets status
     * INTERRUPT and notifies pauseCallback, before true is returned.
     */
    private boolean shouldStopForQueue() {
        if (queue == null) {
            return false;
        }
        if (!queue.canRun(segmentInfo)) {
            interrupt();
            return true;
        }
        return false;
    }

    /**
     * Free bytes on the data partition are available blocks times block size, for example 1000 ×
     * 4096 = 4,096,000. -233 is returned when StatFs cannot be built, and checkStorage skips its
     * test for that value.
     */
    private long availableStorage() {
        final File path = Environment.getDataDirectory();
        final StatFs stat = statFs(path.getAbsolutePath());
        if (stat == null) {
            return -233;
        }
        final long blockSizeLong = stat.getBlockSizeLong();
        final long availableBlocksLong = stat.getAvailableBlocksLong();
        return availableBlocksLong * blockSizeLong;
    }

    /**
     * Returns null for an empty path or when the StatFs constructor throws.
     */
    private StatFs statFs(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return new StatFs(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws only when both sizes are known and the file needs at least the free space. For
     * example, a 5,000,000-byte file with 4,096,000 free throws, while an unknown size (0) or a
     * free value of -233 passes.
     */
    @SneakyThrows
    private void checkStorage() {
        final long fileSize = this.fileSize.get();
        final long freeSize = availableStorage();
        AppLog.debug("<h4xd6d> fileSize:%s, getInternalMemoryFreeSize:%s", fileSize, freeSize);
        if (freeSize != -233 && fileSize > 0 && fileSize >= freeSize) {
            throw new StorageNotEnoughException("no enough download fileSize=" + fileSize + ", freeSize=" + freeSize, 1);
        }
    }


    @SneakyThrows
    private void runDownload() {
        AppLog.init();
        synchronized (tempFilePath) {
            if (status != Status.INACTIVE) {
                return;
            }

            try {
                // Checked before going ACTIVE, so a refused task ends through the catch below and
                // is reported as interrupted.
                if (shouldStopForQueue()) {
                    throw new InterruptException("may interrupted by queue for " + urlStr, 1);
                }
                status = Status.ACTIVE;
                startedAt = System.currentTimeMillis();
                AppLog.info("<h4xd6d> download start for threadCount:%s segSize:%s urlStr:%s tempFile:%s", threadCount, segmentSize, urlStr, tempFile);
                // Blocks until the workers stop, then returns the segment state, which is null if
                // no segments could be set up.
                TempDownloadFile downloadFile = prepareSegments();
                if (status == Status.REBUILD_TASK_ERROR) {
                    throw new ZipRebuildException("file: " + finalFile, 1);
                } else if (status == Status.CHUNK_FILE_ERROR){
                    throw new ChunkFileException("file: " + finalFile, 1);
                } else if (status == Status.INACTIVE) {
                    throw new InactiveStatusException("inactive", 1);
                } else if (status == Status.DEAD) {
                    throw new DeadStatusException("dead", 1);
                } else if (status == Status.INTERRUPT) {
                    throw new InterruptException("interrupt", 1);
                } else if (tooManyRetries) {
                    throw new NetException("net error " + urlStr, 1);
                } else {
                    AppLog.info("<h4xd6d> download for %s %s complete with %s ms", urlStr, tempFile, System.currentTimeMillis() - startedAt);
                }

                // Checked again because fileSize may have been learned from the server during the
                // run.
                checkStorage();
                if (null != downloadFile) {
                    if (downloadFile.isComplete()) {
                        if (digest != null) {
                            // Hashes bytes 0 to fileSize of the temp file. hashCallback sees both
                            // values before a mismatch fails the run.
                            String fileHash = digest.digestFileHex(this.tempFile, 0, this.fileSize.get());
                            hashCallback.onHash(fileHash, this.expectedHash);
                            if (!fileHash.equals(this.expectedHash)) {
                                throw new InvalidException("check hash error: get " + fileHash + ", excepted " + this.expectedHash, 1);
                            }
                            AppLog.info("<h4xd6d> check file hash OK %s %s", this.tempFile, fileHash);
                        }
                        // A pause or interrupt that arrived during hashing lands in the else
                        // branch and fails the run instead of renaming.
                        if (status == Status.ACTIVE) {
                            try {
                                // The rename is attempted only when unmapMethod returns true. A
                                // failed rename is logged, and success is reported anyway.
                                if (MappedFiles.unmapMethod(this.tempFile, this.fileSize.get())
                                        && !this.tempFile.renameTo(this.finalFile)) {
                                    AppLog.warn("<h4xd6d> finally rename file failed %s -> %s", this.tempFile, this.finalFile);
                                }
                            } catch (IOException e) {
                                throw new FileException(e, 1);
                            }
                            notifyResult(true, false, null, 0);
                        } else {
                            throw new UnexpectedStatusException(status.name(), 1);
                        }
                    }else {
                        throw new InterruptException("may interrupted for " + urlStr, 1);
                    }
                } else {
                    throw new NullException("info", 1);
                }
            } catch (__ErrorCodeException__ t) {
                t.printStackTrace();
                AppLog.error(t, "<h4xd6d>");
                // A pause is reported as PauseInterceptException in place of the original error,
                // but with the original error code.
                boolean pause = status == Status.PAUSED;
                boolean interrupt = status == Status.INTERRUPT;
                notifyResult(false, interrupt, pause ? new PauseInterceptException(1) : t, t.getCode());
            } finally {
                // Setting DEAD first stops worker loops and status-gated progress reports before
                // connections are forcibly closed.
                status = Status.DEAD;
                closeConnections(true);
                // closed is set under the same lock openFile uses, so no handle can be opened
                // after this cleanup.
                synchronized (openFiles) {
                    for (final RandomAccessFile raf : openFiles.values()) {
                        IoUtils.closeQuietly(raf);
                    }
                    closed = true;
                }
                ((ExecutorService) singleExecutor).shutdown();
            }
        }
    }

    /**
     * The onResult hook runs first, then the external callback, which receives prepareTempDir so
     * it can recreate the folder. If either throws, the callback is called a second time with a
     * failure wrapped in BeforeCompleteException. Anything thrown from that second call
     * propagates.
     */
    private void notifyResult(boolean successed, boolean interrupt, Throwable error, long errorCode) {
        try {
            this.onResult(successed, interrupt, error, errorCode);
            this.resultCallback.onResult(successed, interrupt, error, errorCode, this::prepareTempDir);
        } catch (Throwable t) {
            __ErrorCodeException__ wrapped = new BeforeCompleteException(t, 1);
            this.resultCallback.onResult(false, interrupt, wrapped, wrapped.getCode(), this::prepareTempDir);
        }
    }

    /**
     * 上报下载进度
     */
    private void postProgress(long progress) {
        // Keeps posted progress from going backwards. For example, with lastProgress 30000 an
        // incoming 25000 is posted as 30000. With lastProgressValue 40000 an incoming 35000 is
        // posted as 40000. Only a new maximum is stored.
        if (progress < this.lastProgress.get()) {
            progress = this.lastProgress.get();
        } else if (progress < this.lastProgressValue) {
            progress = this.lastProgressValue;
        } else {
            this.lastProgressValue = progress;
        }
        this.reportProgress(progress);
    }

    /**
     * Progress is on a 0 to 100000 scale and is clamped to 100000. Each report is a separate pool
     * job, so reports from different threads can arrive out of order.
     */
    private void reportProgress(long rawProgress) {
        // dispatch to another thread
        EXECUTOR.execute(() -> {
            long progress = rawProgress;
            if (progress > 100000) {
                progress = 100000;
            }
            try {
                // 只在运行中上报任务进度
                if (status != Status.ACTIVE && status != Status.INACTIVE) {
                    return;
                }
                //首次创建lastReportedProgress，会执行
                if (lastReportedProgress == null) {
                    // The first report only sets the baseline. The first-progress callback fires
                    // on the first later report that exceeds it.
                    lastReportedProgress = progress;
                }
                //第一次进入 -1L != lastReportedProgress
                if (-1L != lastReportedProgress && progress > lastReportedProgress) {
                    //进度更新计数器
                    if (progressCounter.incrementAndGet() == 1) {
                        long reportStartAt = (startTime != null ? startTime : startedAt);
                        long firstCost = System.currentTimeMillis() - reportStartAt;
                        AppLog.info("<h4xd6d> first progress %s last %s curr %s", firstCost, lastReportedProgress, progress);
                        firstProgressCallback.onFirstProgress(firstCost);
                        lastReportedProgress = -1L;
                    }
                }
                //ProgressCallback
                progressCallback.update(100000, progress);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * 处理文件分片并启动多线程下载
     */
    @SneakyThrows
    private TempDownloadFile prepareSegments() {
        // Drives the whole transfer: it starts fetchSegments as a job, then polls every 64 ms
        // until the workers finish, the segments complete, the scheduler withdraws or lag grows
        // too large. It posts progress and persists segment state along the way. The temp file is
        // opened here, and it is closed when this method returns.
        if (!FileUtils.createParentDirs(this.tempFile)) {
            throw new FileException("pre write failed: " + this.tempFile, 1);
        }
        // The handle is closed by try-with-resources when this method exits. That is why the wait
        // loop below holds the method open until every job has stopped writing.
        try (final RandomAccessFile raf = MappedFiles.openRandomAccessFile(this.tempFile, "rw")) {
            // fetchSegments：加载或拆分分片并启动线程，最多重试3次
            submitJob(() -> {
                fetchSegments(raf, 3);
            });
            checkStorage();
            try {
                //循环等待子文件写入
                int loopCounter = 0;
                // Segment state is written to the file on every 8th pass, which is roughly every
                // 512 ms at 64 ms per pass.
                int postSegmentSplitInterval = 8;
                final long initWait = 64L;
                long loopTime = System.currentTimeMillis();
                //轮询判断所布置的线程的所在的TempDownloadFile内存流是否为空（标志着当前所布置的下载任务已经结束）
                while (activeWorkers.get() > 0 && !shouldStopForQueue()) {
                    TempDownloadFile tempDownloadFile = this.segmentStore;
                    loopCounter++;
                    if (tempDownloadFile != null) {
                        if (loopCounter % postSegmentSplitInterval == 0) {
                            tempDownloadFile.writeSegments(raf, this.fileSize.get());
                        }

                        if (tempDownloadFile.isComplete()) {//判断segments是否为空
                            break;
                        }
                    }

                    // The limit grows with the thread count. For example, 4 threads allow a
                    // lagCounter of up to 128 before the run is marked DEAD with tooManyRetries.
                    if (lagCounter.get() > threadCount * 32) {//doDownload over-lagged
                        tooManyRetries = true;
                        this.status = Status.DEAD;
                        break;
                    }
                    long progressLoopCost = System.currentTimeMillis() - loopTime;
                    updateProgress(progressLoopCost, initWait, loopCounter, tempDownloadFile);

                    sleepQuietly(initWait);//等待写入磁盘
                }
                // One last update after the loop, so the final segment counts are reflected.
                updateProgress(System.currentTimeMillis() - loopTime, initWait, loopCounter, this.segmentStore);
                //完成进度上报
                if (null != this.segmentStore && this.segmentStore.isComplete()) {
                    this.reportProgress(100000);
                }
                // Workers may still be writing after a break. This waits for them before the
                // handle is closed.
                while (activeWorkers.get() > 0) {
                    sleepQuietly(16);
                }
            } finally {
                // Segment state is persisted on every exit path, including exceptions, so a later
                // run can resume from it.
                TempDownloadFile tempDownloadFile = this.segmentStore;
                if (tempDownloadFile != null) {
                    tempDownloadFile.writeSegments(raf, this.fileSize.get());
                }
            }
            // null when fetchSegments failed before publishing segments; runDownload turns that
            // into NullException.
            return this.segmentStore;
        } catch (IOException e) {
            throw new FileException(e, 1);
        }
    }

    private static boolean isSameUrl(String s1, String s2) throws InvalidException {
        if (s1 == null) {
            return false;
        } else if (s2 == null) {
            return false;
        } else if (s1.equals(s2)) {
            return true;
        } else if (s1.startsWith("http") && s2.startsWith("http")) {
            try {
                URL url1 = new URL(s1);
                URL url2 = new URL(s2);
                return s1.replace(url1.getAuthority(), "--!!#!!--").equals(s2.replace(url2.getAuthority(), "--!!#!!--"));
            } catch (MalformedURLException e) {
                throw new InvalidException(e, 1);
            }
        } else {
            return false;
        }
    }

    /**
     * @param raf     此参数用于数据写入不要关闭
     */
    @SneakyThrows
    private void fetchSegments(RandomAccessFile raf, int retries) {
        // retries is decremented before the check, so a first call with 3 allows three attempts,
        // and the fourth call (0) throws RetryException. Saved segments are reused only when their
        // URL matches under isSameUrl. Otherwise the temp file is truncated, the progress floor is
        // reset and new segments are made. Retrying is driven only by ParseZipEndException from
        // onSegmentsReady.
        TempDownloadFile availableSegment;

        if (--retries < 0) {
            throw new RetryException(this.urlStr, 1);
        }
        //加载我们的chunkTempFile文件，并将其读取到内存中
        //在下载中断是我们可以从下载中断的chunk继续下载
        availableSegment = this.loadSegments(this.tempFile, raf);
        AppLog.info("<h4xd6d> doDownload hasLocalInfo:%s, segmentsSize:%s", availableSegment != null, availableSegment != null ? availableSegment.segments.size() : 0);
        if (availableSegment != null && !isSameUrl(availableSegment.url, this.urlStr)) {
            AppLog.warn("<h4xd6d> url is changed, redownload");
            availableSegment = null;
        }

        if (availableSegment == null) {
            // A fresh split makes earlier progress meaningless, so the floor for postProgress
            // returns to 0.
            this.lastProgress.set(0L);
            try {
                // Truncation drops stale bytes from a different URL or a corrupt state before new
                // segments are written.
                raf.setLength(0);
            } catch (IOException e) {
                throw new FileException(e, 1);
            }
            availableSegment = this.splitSegments(raf);
        }
        if (availableSegment != null) {
            // When the size was unknown, the value stored with the loaded or newly split segments
            // is adopted.
            if (this.fileSize.get() == 0L) {
                this.fileSize.set(availableSegment.fileSize);
            }
            this.checkStorage();
            try {
                this.onSegmentsReady(availableSegment, raf);
            } catch (ParseZipEndException e) {
                AppLog.error(e, "<h4xd6d>");
                this.fetchSegments(raf, retries);
                return;
            }
            // Published before the workers start, so the polling loop in prepareSegments can track
            // completion as soon as bytes arrive.
            this.segmentStore = availableSegment;
            this.startWorkers(availableSegment, raf);
        } else {
            throw new NetException("get download base localInfo failed", 1);
        }
    }

    /**
     * @param segments 要加载的segmentFile内存流
     * @param raf      源文件
     */
    private void startWorkers(final TempDownloadFile segments, final RandomAccessFile raf) {
        // Gives the INIT and FAKE phases the value 1 before any real bytes are counted.
        progressTracker.record(ProgressTracker.Phase.INIT, 1);
        progressTracker.record(ProgressTracker.Phase.FAKE, 1);
        // submit N round-robin download jobs
        for (int i = 0; i < threadCount; i++) {
            submitJob(() -> {
                TempDownloadFile.Segment segment = null;
                while (status == Status.ACTIVE) {
                    //处理返回的下载内容，并将下载内容写入到文件中。
                    try {
                        if ((segment = segments.acquireSegment()) == null) {
                            break;
                        }
                        //当服务器返回206状态码时我们将下载的内容写入到segments中，
                        //否则我们将认为服务器没有正确处理我们的下载请求
                        final URLConnection connection = currentConnection();
                        // The header resumes from start plus downloaded and ends at end - 1
                        // because Range is inclusive. For example, start 0, end 1048576 and 4096
                        // bytes done give "bytes=4096-1048575".
                        connection.setRequestProperty("Range", "bytes="//应该为[start,end）
                                + (segment.start + segment.downloaded.get()) + '-'
                                + (segment.end - 1));
                        final int responseCode = responseCodeOf(connection);
                        // Any other code, including a full 200 body, is not read. The segment is
                        // released and the loop asks for another.
                        if (responseCode == 206) {
                            downloadSegment(segment, connection, raf);
                        }
                    } catch (Throwable t) {
                        AppLog.error(t, "<h4xd6d>");
                    } finally {
                        segments.release(segment);
                    }
                }
            });
        }
    }

    /**
     * Logs the time from start to the first opened stream, once per task.
     */
    private void markFirstStream() {
        if (firstStreamReported.compareAndSet(false, true)) {
            AppLog.info("<h4xd6d> first stream %s", System.currentTimeMillis() - startedAt);
        }
    }

    /**
     * Rebuilds url from urlStr, so a Location stored by a redirect takes effect. If the string
     * does not parse, the old URL is kept. Each call also counts toward lag and asks for a
     * throttled connection reset.
     */
    private void fallbackUrl() {
        // rebuild url from urlStr, keep the old one on failure
        final URL url = this.url;
        try {
            this.url = new URL(this.urlStr);
            AppLog.info("<h4xd6d> net failed and set new url");
        } catch (Throwable t) {
            if (url != null) {
                this.url = url;
            }
        }


        increaseLag();

        closeConnections(false);
    }

    /**
     * Counts of 10 or less are left alone. Above that, 10% is removed, truncated. For example, 25
     * becomes 23.
     */
    private void decreaseLag() {
        if (this.lagCounter.get() > 10) {
            this.lagCounter.addAndGet(-(int) (this.lagCounter.get() * 0.1));
        }
    }

    /**
     * Failures within 64 ms of the last counted one add nothing, so a burst of errors across
     * threads counts about once.
     */
    private void increaseLag() {
        if (System.currentTimeMillis() - lastBackoffAt < 64) {
            return;
        }
        lastBackoffAt = System.currentTimeMillis();
        this.lagCounter.incrementAndGet();
    }


    /**
     * Empty hook, called by notifyResult before the external result callback.
     */
    void onResult(boolean successed, boolean interrupt, Throwable e, long errorCode) {

    }

    /**
     * Passed to the result callback so the receiver can recreate the temp file's parent folder.
     */
    void prepareTempDir() {
        FileUtils.createParentDirs(this.tempFile);
    }

    /**
     * A forced call always disconnects. A non-forced call does nothing if the last pass was under
     * 5 seconds ago. Each HTTP connection is disconnected, other kinds are skipped, and the list
     * is emptied. Errors are logged, not thrown.
     */
    protected void closeConnections(final boolean force) {
        synchronized (this.connections) {
            try {
                if (!force && System.currentTimeMillis() - this.lastStopCheckAt < 1000 * 5) {
                    return;
                }
                this.lastStopCheckAt = System.currentTimeMillis();
                for (final URLConnection connection : this.connections) {
                    try {
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                this.connections.clear();
            } catch (Throwable t) {
                AppLog.error(t, "<h4xd6d>");
            }
        }
    }


    /**
     * Runs the download on the shared pool, so the caller does not block.
     */
    @Override
    public final void refresh() {
        EXECUTOR.execute(this::startSafely);
    }

    /**
     * Runs the download on the calling thread through the scheduler gate. Anything thrown is
     * logged instead of propagated.
     */
    public final void startSafely() {
        try {
            runQueued(this::runDownload);
        } catch (Throwable t) {
            AppLog.error(t, "<h4xd6d>");
        }
    }


    /**
     * Has effect only while ACTIVE. PAUSED ends worker loops and makes checkInterrupt throw
     * PauseInterceptException. Threads blocked in reads are interrupted on the pool, and
     * runDownload then reports the pause as its result.
     */
    @Override
    public void pause() {
        if (status == Status.ACTIVE) {
            status = Status.PAUSED;
            EXECUTOR.execute(() -> {
                try {
                    synchronized (workerThreads) {
                        for (final Thread thread : workerThreads) {
                            if (thread.isAlive()) {
                                thread.interrupt();
                                AppLog.info("<h4xd6d> interrupt thread %s %s when pause", thread.getId(), thread.getName());
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Unconditional, whatever the current status. Progress updates are silenced at once.
     * Interrupting workers and notifying pauseCallback are separate pool jobs, so their order is
     * not fixed.
     */
    public final void interrupt() {
        this.status = Status.INTERRUPT;
        this.progressCallback = NO_OP_PROGRESS;
        EXECUTOR.execute(() -> {
            try {
                synchronized (workerThreads) {
                    for (final Thread thread : workerThreads) {
                        if (thread.isAlive()) {
                            thread.interrupt();
                            AppLog.info("<h4xd6d> interrupt thread %s %s", thread.getId(), thread.getName());
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        EXECUTOR.execute(() -> {
            try {
                this.pauseCallback.onInterrupt(this.interruptCount.incrementAndGet());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    // subclass hook, called once the segments are known
    void onSegmentsReady(final TempDownloadFile segments, final RandomAccessFile raf) throws ParseZipEndException {

    }

    /**
     * Computes real progress as downloaded bytes over total segment bytes. For example, segments
     * 0–1000 with 500 done and 1000–2000 with 250 done give 750/2000 = 0.375. While the tracker's
     * value equals the last posted one, FAKE grows by loopCounter × initWait / 10, for example 20
     * × 64 / 10 = 128. Past 50000, FAKE is set back to 1. Nothing is computed unless the status is
     * ACTIVE or INACTIVE.
     */
    void updateProgress(final long cost, final long initWait, final int loopCounter, final TempDownloadFile segments) {
        if (status != Status.ACTIVE && status != Status.INACTIVE) {
            return;
        }
        if (segments != null) {
            long totalBytes = 0;
            long downloadedBytes = 0;
            for (final TempDownloadFile.Segment segment : segments.segments) {
                totalBytes += segment.end - segment.start;
                downloadedBytes += segment.downloaded.get();
            }
            final double percent = ((double) downloadedBytes) / totalBytes;
            progressTracker.record(ProgressTracker.Phase.REAL, percent);
        }
        long progress = progressTracker.current();
        if (progress == this.lastProgressValue) {
            progressTracker.add(ProgressTracker.Phase.FAKE, loopCounter * initWait / 10);
        }
        if (progress > 50000) {
            progressTracker.record(ProgressTracker.Phase.FAKE, 1);
        }
        this.postProgress(progress);
    }

    /**
     * Overridable hook for observing each chunk with its file position. The base version ignores
     * them.
     */
    WriteCallback progressListener() {
        return NO_OP_WRITE;
    }

    /**
     * Reads from the resume point to the segment end and advances downloaded. Reaching the segment
     * size caps the count and stops reading. For example, start 1000, end 3000 and 500 done give
     * origin 1500, length 1500, max 2000. Reads of 1024 give 1524, then 2548, which is capped to
     * 2000 and stops.
     */
    void downloadSegment(final TempDownloadFile.Segment segment, final URLConnection connection, final RandomAccessFile raf) {
        final long origin = segment.start + segment.downloaded.get();
        final long length = segment.end - origin;
        final long max = segment.end - segment.start;
        this.readInto(raf, origin, length, connection,
                (read, buf) -> {
                    final long downloaded = segment.downloaded.get() + read;
                    if (downloaded >= max) {
                        segment.downloaded.set(max);
                        return true;
                    } else {
                        segment.downloaded.set(downloaded);
                        return false;
                    }
                },
                this.progressListener()
        );
    }

    /**
     * With an unknown size, a plain GET learns it from Content-Length. Otherwise segments are laid
     * out directly from the known size.
     */
    TempDownloadFile splitSegments(final RandomAccessFile raf) throws BytesException, FileException, FileSizeException, InterruptException, RetryException {
        if (this.fileSize.get() <= 0) {
            return this.fetchWithRetry(raf, 3);
        } else {
            return this.splitDownload(raf);
        }
    }

    /**
     * Lays out segments from urlStr, fileSize and segmentSize and writes that layout into the temp
     * file. A size of 0 or less throws FileSizeException.
     */
    TempDownloadFile splitDownload(final RandomAccessFile raf) throws BytesException, FileException, FileSizeException {
        final long fileSize = this.fileSize.get();
        if (fileSize > 0) {//通过设定segmentSize来增加分片数目
            return TempDownloadFile.create(this.urlStr, fileSize, this.segmentSize).writeTo(raf, fileSize, true);
        } else {
            throw new FileSizeException("file size 0", 1);
        }
    }

    /**
     * @param segmentFile:    当前TempDownloadFile保存的文件
     * @param raf：           当前文件
     * @return TempDownloadFile 返回从本地加载的TempDownloadFile，或 null
     */
    TempDownloadFile loadSegments(final File segmentFile, final RandomAccessFile raf) {
        return TempDownloadFile.load(segmentFile, raf);
    }

    /**
     * Like fetchSegments, retries is decremented first, so 3 gives three attempts before
     * RetryException. On 200 the open connection's body is reused for the segment that starts at
     * 0, so that transfer is not wasted. Any other code returns null, which fetchSegments reports
     * as NetException. After an error-code failure it waits (4 − retries) × 4 ms: 8, 12, then 16
     * ms.
     */
    TempDownloadFile fetchWithRetry(final RandomAccessFile raf, int retries) throws RetryException {
        if (--retries >= 0) {
            try {
                final URLConnection connection = openConnection(8000);
                final int responseCode = responseCodeOf(connection);
                if (responseCode == 200) {
                    final long fileSize = connection.getContentLength();
                    this.fileSize.set(fileSize);
                    final TempDownloadFile persistence = this.splitDownload(raf);
                    for (final TempDownloadFile.Segment segment : persistence.segments) {
                        if (segment.start == 0) {
                            // Marked in use before the job starts, so the worker jobs in
                            // startWorkers do not also take this segment. The job releases it when
                            // done.
                            persistence.markInUse(segment);
                            this.submitJob(() -> {
                                try {
                                    this.downloadSegment(segment, connection, raf);
                                } finally {
                                    persistence.release(segment);
                                }
                            });
                            break;
                        }
                    }
                    return persistence;
                } else {
                    AppLog.warn("<h4xd6d> request %s with response code %s", this.url, responseCodeOf(connection));
                    // bad response code
                    return null;
                }
            } catch (__ErrorCodeException__ t) {
                AppLog.error(t, "<h4xd6d>");
                sleepQuietly((4 - retries) * 4);
                return this.fetchWithRetry(raf, retries);
            }
        } else {
            // run out of retries
            throw new RetryException(this.urlStr, 1);
        }
    }

    /**
     * An interrupt ends the sleep early and is swallowed.
     */
    static void sleepQuietly(long delay) {
        try {
            Thread.sleep(delay);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Wraps readLoop with a Connector that has no retries. An IOException here therefore becomes a
     * NetException, and the connect() that returns null is never called.
     */
    void readInto(RandomAccessFile raf, long origin, long length, URLConnection connection, ReadCallback callback, WriteCallback progressListener) {
        final Connector connector = new Connector() {
            @Override
            URLConnection connect() {
                return null;
            }
        };
        connector.retriesLeft = 0;//不需要重新尝试连接
        this.readLoop(raf, origin, length, connection, callback, progressListener, connector);
    }

    /**
     * Writes the stream into the temp file starting at origin plus the bytes already read through
     * this connector. A local connection copies directly. Otherwise the region is memory-mapped
     * and filled in 1024-byte chunks. Reading stops at end of stream, when status leaves ACTIVE,
     * when the callback returns true, or when checkInterrupt throws. Success lowers readTimeout by
     * 1280 to at least 4000. An IOException raises it by 4096 to at most 16000, for example 12192
     * to 16000 rather than 16288, and then retries via connector.connect() while retriesLeft is
     * positive.
     */
    @SneakyThrows
    void readLoop(RandomAccessFile raf, long origin, long length, URLConnection connection, ReadCallback callback, WriteCallback progressListener, Connector connector) {
        InputStream in = null;
        try {
            final long pos = origin + connector.downloaded;
            this.markFirstStream();
            if (connection instanceof LocalRangeConnection) {
                ((LocalRangeConnection) connection).copyTo(raf);
                // A local copy is counted as one read of the full length, and the callback
                // receives a null buffer.
                recordSpeed(length);
                callback.onRead((int) length, null);
            } else {
                MappedByteBuffer mappedByteBuffer = null;
                try {
                    mappedByteBuffer = MappedFiles.map(raf, pos, length);//创建我们的内存映射
                    in = connection.getInputStream();//获取我们的连接文件流。
                    final byte[] buf = new byte[1024];
                    long p = pos;
                    int len;
                    final Thread currentThread = Thread.currentThread();
                    // Registered so pause and interrupt can interrupt this thread while it blocks
                    // in read.
                    workerThreads.add(currentThread);
                    //循环将数据放置在内存映射文件和磁盘中
                    while ((len = in.read(buf)) != -1 && this.status == Status.ACTIVE) {
                        this.checkInterrupt();
                        progressListener.write(len, buf, p);
                        try {
                            mappedByteBuffer.put(buf, 0, len);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // A write past the mapped region surfaces as a RuntimeException
                            // carrying the offsets, which the IOException handler below does not
                            // catch.
                            throw new RuntimeException(connection.getClass() + " p: " + (p + len) + " len = " + len + " b: " + pos + " sz: " + length, t);
                        }
                        p += len;
                        recordSpeed(len);

                        connector.downloaded += len;
                        if (callback.onRead(len, buf)) {
                            break;
                        }
                        this.checkInterrupt();
                    }
                } finally {
                    synchronized (workerThreads) {
                        workerThreads.remove(Thread.currentThread());
                        // Clears any pending interrupt under the same lock pause and interrupt
                        // use, so the pooled thread does not carry the flag into its next job.
                        Thread.interrupted();
                    }
                    MappedFiles.unmap(mappedByteBuffer);
                }
            }
            //write success，降低readTimeout
            this.readTimeout.set(Math.max(readTimeout.get() - 4 * 320, 4000));
            this.decreaseLag();
        } catch (IOException e) {
            //write exception
            this.readTimeout.set(Math.min(readTimeout.get() + 4 * 1024, 16000));
            this.fallbackUrl();
            if (connector.retriesLeft > 0) {
                --connector.retriesLeft;
                this.readLoop(raf, origin, length, connector.connect(), callback, progressListener, connector);
            } else {
                throw new NetException(e, 1);
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }


    /**
     * An InterruptException is rethrown. Any other error is dropped unless the status itself calls
     * for an interrupt or pause exception.
     */
    void handleError(final __ErrorCodeException__ error) throws InterruptException {
        if (error instanceof InterruptException) {
            throw (InterruptException) error;
        } else {
            this.checkInterrupt();
        }
    }

    /**
     * 可以通过将status状态改变来终止下载操作
     */
    @SneakyThrows
    void checkInterrupt() {
        //check interrupt 中断（手动中断）
        if (status == Status.INTERRUPT) {
            // Both exceptions leave undeclared through @SneakyThrows and end the caller's read
            // loop or connection attempt.
            throw new InterruptException(1);
        } else if (status == Status.PAUSED) {
            throw new PauseInterceptException(1);
        }
    }

    /**
     * @param len：receive byte length
     */
    void recordSpeed(final long len) {
        // Each call queues work on singleExecutor. Bytes go into the bucket for the current second
        // since startedAt, and the previous second's total is reported as the speed, at most once
        // per second. For example, 5300 ms after start, bytes go to bucket 5 and bucket 4's sum is
        // reported. When more than 32 buckets exist, the map is cleared except for the current
        // one.
        if (this.speedCallback == null) {
            return;
        }
        this.singleExecutor.execute(() -> {
            try {
                long now = System.currentTimeMillis();
                long bucket = (now - startedAt) / 1000;
                if (!speedBuckets.containsKey(bucket)) {
                    speedBuckets.put(bucket, new AtomicLong());
                }
                AtomicLong sum = speedBuckets.get(bucket);
                if (sum != null) {
                    sum.addAndGet(len);
                    AtomicLong prevSum = speedBuckets.get(bucket - 1);
                    if (prevSum != null) {
                        speedCurrent = prevSum.get();
                        if (now - lastSpeedReportAt > 1000) {
                            final long speed = speedCurrent;
                            EXECUTOR.execute(() -> {
                                try {
                                    speedCallback.onSpeed(speed);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            });
                            lastSpeedReportAt = now;
                        }
                    }
                    if (speedBuckets.size() > 32) {
                        speedBuckets.clear();
                        speedBuckets.put(bucket, sum);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Returns null for a null or non-file URL, or after runDownload has closed the handles.
     * Otherwise one read-only handle per URL is created on demand and reused.
     */
    @SneakyThrows
    RandomAccessFile openFile(final URL url) {
        if (url == null) {
            return null;
        }
        if (!url.getProtocol().equals("file")) {
            return null;
        }
        synchronized (this.openFiles) {
            if (this.closed) {
                return null;
            }
            if (!this.openFiles.containsKey(url)) {
                this.openFiles.put(url, new RandomAccessFile(new File(url.getFile()), "r"));
            }
            return this.openFiles.get(url);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // HTTP Helpers
    //
    // ///////////////////////////////////////////////////////////////////////////

    URLConnection openConnection(final int minConnectTimeout) {
        // The read timeout is 1.5 times the connect timeout; for example, 8000 gives 12000.
        return this.openConnection(minConnectTimeout, (int) (minConnectTimeout * 1.5));
    }

    /**
     * A response lowers the connect timeout by 1280 ms, down to 4000; a failure raises it by 4096
     * ms, up to 16000, and rebuilds the URL. A redirect stores an http or https Location target in
     * urlStr and url, then is thrown as an IOException, so this request fails and later ones go to
     * the new address.
     */
    @SneakyThrows
    int responseCodeOf(final URLConnection connection) {
        try {
            if (connection instanceof HttpURLConnection) {
                final long cost = System.currentTimeMillis();
                final HttpURLConnection httpCon = (HttpURLConnection) connection;
                final int responseCode = httpCon.getResponseCode();

                // Any response code, including an error code, counts as a connect success for the
                // timeout.
                this.connectTimeout.set(Math.max(connectTimeout.get() - 4 * 320, 4000));

                if (REDIRECT_CODES.contains(responseCode)) {
                    final String location = httpCon.getHeaderField("Location");
                    // A missing or unparsable Location throws MalformedURLException, which the
                    // IOException handler below turns into NetException.
                    final URL target = new URL(location);
                    if ("http".equals(target.getProtocol()) || "https".equals(target.getProtocol())) {
                        this.urlStr = location;
                        this.url = target;
                    }
                    throw new IOException("redirect " + responseCode);
                } else {
                    final long responseCost = System.currentTimeMillis() - cost;
                    AppLog.info("<h4xd6d> response cost:%s", responseCost);
                    return responseCode;
                }
            } else if (connection instanceof LocalRangeConnection) {
                final int responseCode = ((LocalRangeConnection) connection).getResponseCode();
                this.connectTimeout.set(Math.max(connectTimeout.get() - 4 * 320, 4000));
                return responseCode;
            } else {
                // Only HTTP and local range connections are supported; anything else fails like a
                // network error.
                throw new IOException("invalid connection type of " + connection.getClass());
            }
        } catch (IOException e) {
            this.connectTimeout.set(Math.min(connectTimeout.get() + 4 * 1024, 16000));
            this.fallbackUrl();
            throw new NetException(e, 1);
        }
    }

    /**
     * 300, 301, 302, 303, 307 and 308 are handled as redirects by responseCodeOf.
     */
    private static final Set<Integer> REDIRECT_CODES = new HashSet<>();

    static {
        REDIRECT_CODES.add(HttpURLConnection.HTTP_MULT_CHOICE);
        REDIRECT_CODES.add(HttpURLConnection.HTTP_MOVED_PERM);
        REDIRECT_CODES.add(HttpURLConnection.HTTP_MOVED_TEMP);
        REDIRECT_CODES.add(HttpURLConnection.HTTP_SEE_OTHER);
        REDIRECT_CODES.add(307);
        REDIRECT_CODES.add(308);
    }

    /**
     * The counter is raised before the job is handed to the pool, so pollers never miss a job that
     * has not started yet. It is lowered in finally even when the job throws, and the error is
     * logged rather than propagated.
     */
    void submitJob(final Job job) {
        this.activeWorkers.incrementAndGet();
        EXECUTOR.execute(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                t.printStackTrace();
                AppLog.error(t, "<h4xd6d>");
            } finally {
                DownloadTask.this.activeWorkers.decrementAndGet();
            }
        });
    }

    interface Job {
        void run();
    }

    /**
     * readLoop uses it to reconnect after an IOException while retriesLeft is positive. downloaded
     * accumulates bytes across attempts so each reconnect resumes at the right offset.
     */
    abstract static class Connector {
        int retriesLeft = 5;
        int maxRetries = 5;
        int downloaded = 0;

        abstract URLConnection connect();
    }

    /**
     * Default write listener returned by progressListener.
     */
    static final WriteCallback NO_OP_WRITE = (len, buf, position) -> {
        // nothing
    };

    /**
     * Receives each chunk and its absolute file position before it is written to the mapped
     * region.
     */
    interface WriteCallback {
        void write(int len, byte[] buf, long position);
    }

    /**
     * Returning true tells readLoop the requested range is complete and it should stop reading.
     */
    interface ReadCallback {
        boolean onRead(int len, byte[] buf);
    }

    /**
     * Copies all six callbacks from another task so its listeners receive this task's events. A
     * null task is ignored.
     */
    public void copyCallbacksFrom(final DownloadTask task) {
        if (task == null) {
            return;
        }

        this.progressCallback = task.progressCallback;
        this.pauseCallback = task.pauseCallback;
        this.resultCallback = task.resultCallback;
        this.hashCallback = task.hashCallback;
        this.speedCallback = task.speedCallback;
        this.firstProgressCallback = task.firstProgressCallback;
        AppLog.info("<h4xd6d> callback replaced from %s to %s", this, task);
    }

    /**
     * Empty subclass of DownloadBuilder, nested here so it is addressed as
     * DownloadTask.SegmentDownloadTask.
     */
    public static class SegmentDownloadTask extends DownloadBuilder {

    }
}
