/*
 * Downloads a zip archive into a local RandomAccessFile through HTTP byte ranges, and passes each
 * entry to callbacks once the bytes under it are finished. fetchSegments asks for the full size,
 * pulls the tail of the archive and undoes an XOR encoding when ZipFiles reports one. It then
 * locates and parses the central directory, fetching any part that lies before the tail, and
 * builds a ZipTempDownloadFile. onTempFileReady links each wanted entry and each resolved target
 * file to the segments it overlaps, and onSegmentComplete starts chunk writes and file rebuilds as
 * those groups finish. The decryptor set by decodeTail or loadTempFile is what getProgressListener
 * returns.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import android.os.Build;

import com.meta.android.mpg.mix.callback.ChunkWriter;
import com.meta.android.mpg.mix.callback.DelayScheduler;
import com.meta.android.mpg.mix.callback.DownloadInfoListener;
import com.meta.android.mpg.mix.callback.DownloadListener;
import com.meta.android.mpg.mix.callback.DownloadResultListener;
import com.meta.android.mpg.mix.callback.EntryFilter;
import com.meta.android.mpg.mix.callback.EntrySizeProvider;
import com.meta.android.mpg.mix.callback.ErrorListener;
import com.meta.android.mpg.mix.callback.FileCleaner;
import com.meta.android.mpg.mix.callback.ProgressListener;
import com.meta.android.mpg.mix.callback.ProgressQueryListener;
import com.meta.android.mpg.mix.callback.RebuildFileResolver;
import com.meta.android.mpg.mix.callback.Rebuilder;
import com.meta.android.mpg.mix.digest.Digests;
import com.meta.android.mpg.mix.digest.FileChecker;
import com.meta.android.mpg.mix.message.MessageProvider;
import com.meta.android.mpg.mix.message.MessageQueue;
import com.meta.android.mpg.mix.util.FileRange;
import com.meta.android.mpg.mix.util.MappedFiles;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.zip.ZipEntryInfo;
import com.meta.android.mpg.mix.zip.ZipFiles;
import com.meta.android.mpg.mix.zip.ZipRebuilder;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NetException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ParseZipEndException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ZipRangeDownloadTask extends DownloadTask {
    /**
     * Length of the XOR key stored ahead of the encode mark: the output length of Digests.hash, so
     * the key is exactly one digest long.
     */
    private static final int tailBufferSize = Digests.hash("1").length;
    /**
     * Callbacks are volatile because copyFrom can swap them while async rebuild and chunk tasks
     * read them.
     */
    volatile EntryFilter entryFilter;
    volatile FileCleaner fileCleaner;
    volatile EntrySizeProvider sizeProvider;
    volatile ChunkWriter chunkWriter;
    volatile RebuildFileResolver fileResolver;
    volatile Rebuilder rebuilder;
    volatile ErrorListener errorListener;
    /**
     * Counts of finished rebuilds and chunk writes, incremented from runAsync tasks and read to
     * compute EXT progress.
     */
    private volatile AtomicInteger rebuiltCount = new AtomicInteger();
    private volatile AtomicInteger writtenCount = new AtomicInteger();
    /**
     * Entries with a positive size from sizeProvider, each waiting for all its overlapping
     * segments; guarded by synchronizing on the list itself.
     */
    private final List<EntryGroup> pendingEntries = new ArrayList<>();
    /**
     * Target files keyed by absolute path, so every entry that resolves to the same file joins one
     * FileGroup; guarded by synchronizing on the map.
     */
    private final Map<String, FileGroup> pendingFiles = new HashMap<>();
    /**
     * Weighted amount of extension work, 100 per pending entry and 1000 per pending file, used as
     * the divisor for EXT progress.
     */
    volatile long totalWork = 0L;
    /**
     * Starts as NO_DECRYPT; replaced by an XOR decoder when the tail turns out encoded or a saved
     * temp file carries a key.
     */
    private volatile DownloadTask.Decryptor decryptor = DownloadTask.NO_DECRYPT;

    /**
     * Passes the shared download settings to DownloadTask and keeps the zip-specific callbacks;
     * may throw FileException because the super constructor declares it.
     */
    ZipRangeDownloadTask(MessageProvider protLogger, URL url, String taskTag, File file, long complete, int maxRetries, long segmentSize, long minSegmentSize, Long timeOut, FileChecker checker, String realSha1, MessageQueue protLog, String url0, int maxTryCount, long adaptSize, EntryFilter entryFilter, FileCleaner fileCleaner, EntrySizeProvider sizeProvider, ChunkWriter chunkWriter, RebuildFileResolver fileResolver, Rebuilder rebuilder, ProgressQueryListener progressQueryListener, ProgressListener progressListener, DownloadListener downloadListener, DownloadInfoListener downloadInfoListener, DelayScheduler delayScheduler, ErrorListener errorListener, DownloadResultListener downloadResultListener) throws FileException {
        super(protLogger, url, taskTag, file, complete, maxRetries, segmentSize, minSegmentSize, timeOut, checker, realSha1, protLog, url0, maxTryCount, adaptSize, progressQueryListener, progressListener, downloadListener, downloadInfoListener, delayScheduler, downloadResultListener);
        this.entryFilter = entryFilter;
        this.fileCleaner = fileCleaner;
        this.sizeProvider = sizeProvider;
        this.chunkWriter = chunkWriter;
        this.fileResolver = fileResolver;
        this.rebuilder = rebuilder;
        this.errorListener = errorListener;
    }

    private ZipTempDownloadFile parseEndRecords(RandomAccessFile raf) throws InterruptException {
        // Three attempts in total, with a starting size of 0 that is replaced by the size the
        // server reports.
        return fetchCentralDirectory(raf, 3, 3, 0);
    }

    // Reads the XOR key stored before the trailer mark, decodes [offset, key) in place and cuts off key and mark.
    private long decodeTail(RandomAccessFile file, long fSize, final byte[] il, long offset) throws IOException {
        // Keeps the region start because offset is advanced chunk by chunk inside the loop below.
        long off = offset;
        // Bytes to decode, from offset up to where the key begins; the key and mark together form
        // the last mark+key bytes of the file.
        long len = fSize - (ZipFiles.ENCODE_MARK.length + il.length) - offset;
        file.seek(fSize - (ZipFiles.ENCODE_MARK.length + il.length));
        // Fills il with the key, which the caller later passes on to ZipTempDownloadFile.
        file.read(il);
        MappedByteBuffer buffer = null;
        MappedByteBuffer byteBuffer = null;
        try {
            // Two mappings of the same region: buffer is read from and byteBuffer written back, so
            // decoding happens in place without a second file.
            buffer = MappedFiles.map(file, off, len);
            byteBuffer = MappedFiles.map(file, offset, len);
            byte[] bytes = new byte[32768];
            do {
                int pre = buffer.position();
                buffer.get(bytes, 0, Math.min(buffer.remaining(), bytes.length));
                int count = buffer.position() - pre;
                for (int i = 0; i < count; i++) {
                    // The key is indexed by absolute file position, not by position in the chunk,
                    // so any range decoded later with the same key lines up; with a 20-byte key,
                    // file offset 1000 uses key byte 1000 % 20 = 0.
                    bytes[i] = (byte) (bytes[i] ^ il[(int) ((offset + i) % il.length)]);
                }
                offset += count;
                byteBuffer.put(bytes, 0, count);
            } while (buffer.remaining() > 0);
        } finally {
            MappedFiles.unmap(buffer);
            MappedFiles.unmap(byteBuffer);
        }
        // Installed after the tail is decoded so the central-directory gap fetched next, and later
        // segments, are decoded with the same position-based XOR.
        decryptor = (read, buf, aOffset) -> {
            for (int i = 0; i < read; i++) {
                buf[i] = (byte) (buf[i] ^ il[(int) ((aOffset + i) % il.length)]);
            }
        };
        long nLen = fSize - (ZipFiles.ENCODE_MARK.length + il.length);
        // Drops the key and mark so the file ends where the real zip data ends, which the
        // central-directory search relies on.
        file.setLength(nLen);
        return file.length();
    }

    private ZipTempDownloadFile fetchCentralDirectory(RandomAccessFile stream, int initTimeout, int maxRetries, long fSize) throws InterruptException {
        // Each attempt uses one try; when maxRetries reaches 0 the chain stops and null is
        // returned.
        int retryLeft = maxRetries - 1;
        if (retryLeft < 0) {
            return null;
        }
        try {
            // Plain request expected to answer 200, used only to learn the full length before any
            // range is asked for.
            URLConnection conn = openConnection(8000);
            try {
                int responseCode = responseCode(conn);
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new NetException("response code error", 4L);
                }
                if (conn instanceof LocalRangeConnection) {
                    fSize = ((LocalRangeConnection) conn).getContentLengthLong();
                } else {
                    try {
                        // Prefers the raw header so sizes above Integer.MAX_VALUE parse on any API
                        // level; on failure it falls back to getContentLength below API 24, where
                        // the long variant is unavailable.
                        fSize = Long.parseLong(conn.getHeaderField("content-length"));
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            fSize = conn.getContentLength();
                        } else {
                            fSize = conn.getContentLengthLong();
                        }
                    }
                }
            } finally {
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
            AppLog.d("<h4xd6d> real file size %s", fSize);
            double exceedsRatio = ((double) fSize / (Integer.MAX_VALUE));
            // Base timeout of 8000 grows with file size: a file of half Integer.MAX_VALUE bytes
            // gives ratio 0.5 and 8000 + 0.5 * 4000 = 10000.
            long timeout = (long) (8000 + exceedsRatio * 8000 * 0.5);
            // Tail length is at most 637952 bytes and never more than half the file: for
            // 10,000,000 bytes the tail starts at 9,362,048; for 100,000 bytes it starts at
            // 50,000.
            long segSize = Math.min(637952L, fSize / 2);
            long stt = fSize - segSize;
            long finalFSize = fSize;
            DownloadTask.ConnectionFactory request = new DownloadTask.ConnectionFactory() {
                @Override
                URLConnection open() {
                    // Timeout is multiplied by 1 + (maxRetry - retry) / maxRetry, so it ranges
                    // from one to two times the base as the retry counters change.
                    int currentTimeOut = (int) (timeout * (1 + ((double) (maxRetry - retry) / maxRetry)));
                    URLConnection connection = ZipRangeDownloadTask.this.openConnection(currentTimeOut);
                    // Adds the bytes this factory has already received, so a reopened connection
                    // resumes rather than restarting the tail.
                    String range = "bytes=" + (stt + complete) + '-' + (finalFSize - 1);
                    AppLog.d("<h4xd6d> first range: %s \nlength %s \nreal timeout %s \ncomplete %s \nretry %s", range, finalFSize - stt + complete, currentTimeOut, complete, retry);
                    connection.setRequestProperty("Range", range);
                    return connection;
                }
            };
            URLConnection connection = request.open();
            // Receives the XOR key if the tail is encoded and is handed to
            // ZipTempDownloadFile.create afterwards.
            byte[] data = new byte[tailBufferSize];
            int responseCode2 = responseCode(connection);
            // Share of the INIT stage given to the tail fetch; the rest goes to any
            // central-directory gap. A ratio of 0.25 gives 0.75 to the tail and 0.25 to the gap.
            double unknownRatio = 1 - exceedsRatio;
            if (unknownRatio < 0) {
                unknownRatio = 0;
            }
            if (unknownRatio > 1) {
                unknownRatio = 1;
            }
            // Anything other than 206 means the range was ignored, so the attempt fails and goes
            // to the retry path.
            if (responseCode2 != HttpURLConnection.HTTP_PARTIAL) {
                throw new NetException("request " + url + " with response code " + responseCode2, 4L);
            }
            long checkSize = fSize;
            AppLog.d("<h4xd6d> first fill: begin %s end seg size %s", stt, segSize);
            double finalUnknownRatio = unknownRatio;
            // Tail bytes are stored raw, because the encoding can only be detected once they are
            // on disk.
            writeRange(stream, stt, segSize, connection, (increased, finished) -> {
                progressTracker.update(ProgressTracker.Stage.INIT, ((double) request.complete / segSize) * finalUnknownRatio);
                return false;
            }, DownloadTask.NO_DECRYPT, request);
            try {
                // Checks against the size before truncation, since decodeTail shrinks fSize.
                if (ZipFiles.isEncoded(stream, checkSize)) {
                    fSize = decodeTail(stream, fSize, data, stt);
                    AppLog.d("<h4xd6d> parseEncode fSize %s %s", fSize, stt);
                }
            } catch (IOException e) {
                throw new FileException("check is encode failed from: " + taskTag, 4L);
            }
            AppLog.d("<h4xd6d> set fSize: %s off: %s sz: %s", fSize, fSize - 4096, 4096);
            // Published size is the decoded length, without key and mark, so later steps see only
            // zip data.
            fileSize.set(fSize);
            // The end record is searched only in the last 4096 bytes; a null result returns null
            // at once and does not use up retries.
            FileRange end = ZipFiles.findCentralDirectory(stream, fSize - 4096, 4096L);
            final FileRange endRecord = end;
            if (end == null) {
                AppLog.w("<h4xd6d> parse end with null seg, file size %s begin %s size %s", fSize, stt, fSize - stt);
                return null;
            }
            AppLog.d("<h4xd6d> %s central dir %s", taskTag, endRecord);
            // The central directory begins before the downloaded tail, so the gap [start, stt) is
            // fetched before parsing.
            if (endRecord.start < stt) {
                DownloadTask.ConnectionFactory missRequest = new DownloadTask.ConnectionFactory() {
                    @Override
                    URLConnection open() {
                        int currentTimeOut = (int) (timeout * (1 + ((double) (maxRetry - retry) / maxRetry)));
                        URLConnection connection = ZipRangeDownloadTask.this.openConnection(currentTimeOut);
                        String range = "bytes=" + (endRecord.start + complete) + '-' + (stt - 1);
                        AppLog.d("<h4xd6d> guess miss range: %s \nlength %s \nreal timeout %s \ncomplete %s \nretry %s", range, stt - endRecord.start + complete, currentTimeOut, complete, retry);
                        connection.setRequestProperty("Range", range);
                        return connection;
                    }
                };
                URLConnection missConnection = missRequest.open();
                int missResponseCode = responseCode(missConnection);
                if (missResponseCode != HttpURLConnection.HTTP_PARTIAL) {
                    throw new NetException("request " + url + " with response code " + missResponseCode, 4L);
                }
                long guessMissSize = stt - endRecord.start;
                double matchedRatio = 1 - unknownRatio;
                // Uses the current decryptor, which is the XOR decoder if decodeTail ran, so the
                // gap matches the decoded tail.
                writeRange(stream, endRecord.start, guessMissSize, missConnection, (increased, finished) -> {
                    progressTracker.update(ProgressTracker.Stage.INIT, finalUnknownRatio + ((double) missRequest.complete / guessMissSize) * matchedRatio);
                    return false;
                }, decryptor, missRequest);
            }
            List locals = ZipFiles.parseCentralDirectory(stream, endRecord);
            if (locals == null) {
                AppLog.w("<h4xd6d> parse central dir with null result, file size %s begin %s", fSize, stt);
                return null;
            }
            AppLog.d("<h4xd6d> all local files size %s", locals.size());
            // The lower of endRecord.start and stt marks the first byte already on disk, from the
            // gap or the tail.
            return ZipTempDownloadFile.create(locals, entryFilter, fileCleaner, sizeProvider, taskTag, data, Math.min(endRecord.start, stt), fSize, segmentSize).prepare(stream, fSize, false);
        } catch (__ErrorCodeException__ e) {
            // Only __ErrorCodeException__ is retried; the shrinking retryLeft is passed as the
            // next call's maxRetries.
            return cailieException(stream, initTimeout, retryLeft, fSize, e);
        }
    }

    private ZipTempDownloadFile cailieException(RandomAccessFile raf, int initTimeout, int retryLeft, long fSize, __ErrorCodeException__ e) throws InterruptException {
        recordError(e);
        AppLog.e(e, "<h4xd6d>");
        // Wait grows per attempt: with initTimeout 3, retryLeft 2, 1 and 0 give 8, 12 and 16.
        DownloadTask.waitBeforeRetry((initTimeout + 1 - retryLeft) * 4);
        // Marks the task as retrying before the next attempt, which may reuse the file already
        // partly written.
        setRetrying(true);
        return fetchCentralDirectory(raf, initTimeout, retryLeft, fSize);
    }

    @Override
    public void copyFrom(DownloadTask task) {
        // A null source leaves this task unchanged.
        if (task == null) {
            return;
        }
        super.copyFrom(task);
        // Only the callbacks are taken over; decryptor, counters and pending groups stay as they
        // are.
        if (task instanceof ZipRangeDownloadTask) {
            ZipRangeDownloadTask zip = (ZipRangeDownloadTask) task;
            this.entryFilter = zip.entryFilter;
            this.fileCleaner = zip.fileCleaner;
            this.sizeProvider = zip.sizeProvider;
            this.chunkWriter = zip.chunkWriter;
            this.fileResolver = zip.fileResolver;
            this.rebuilder = zip.rebuilder;
            this.errorListener = zip.errorListener;
        }
    }

    @Override
    void notifyResult(boolean hasError, boolean hasCancel, Throwable e, long consume) {
        // A cancelled run is not reported as an error, and results without an error notify nobody.
        if (hasError && !hasCancel) {
            errorListener.onError();
        }
    }

    @Override
    ZipTempDownloadFile fetchSegments(RandomAccessFile raf) throws InterruptException {
        return parseEndRecords(raf);
    }

    @Override
    ZipTempDownloadFile loadTempFile(File file, RandomAccessFile randomAccessFile) {
        // When resuming, a stored key restores the XOR decoder, because decodeTail does not run
        // again on a loaded file.
        ZipTempDownloadFile temp = ZipTempDownloadFile.load(file, randomAccessFile);
        if (temp != null && temp.key != null && temp.key.length > 0) {
            decryptor = (read, buf, aOffset) -> {
                for (int i = 0; i < read; i++) {
                    buf[i] = (byte) (buf[i] ^ temp.key[(int) ((aOffset + i) % temp.key.length)]);
                }
            };
        }
        return temp;
    }

    @Override
    void onSegmentComplete(long segStt, long segEnd, int totalWal, TempDownloadFile tempSegment) {
        try {
            // Lets the base class record the segment first, so the isFinished checks below see it.
            super.onSegmentComplete(segStt, segEnd, totalWal, tempSegment);
            if (tempSegment instanceof ZipTempDownloadFile) {
                synchronized (pendingFiles) {
                    // Every pending group is rechecked on each completion, not only those holding
                    // this segment; a group whose segment list is empty counts as finished at
                    // once.
                    Iterator<Map.Entry<String, FileGroup>> iterator = pendingFiles.entrySet().iterator();
                    while (iterator.hasNext()) {
                        FileGroup value = iterator.next().getValue();
                        boolean isFinish = true;
                        for (TempDownloadFile.Segment ts : value.entries) {
                            if (!ts.isFinished()) {
                                isFinish = false;
                                break;
                            }
                        }
                        if (isFinish) {
                            // Assembles the target file synchronously under the lock; only the
                            // rebuilder callback runs asynchronously.
                            if (ZipRebuilder.rebuild(downloadFile, tempSegment.groups, value.paths, value.file)) {
                                runAsync(() -> {
                                    try {
                                        AppLog.d("<h4xd6d> i'm rebuilding %s", value.file);
                                        rebuilder.rebuild(value.file);
                                        rebuiltCount.incrementAndGet();
                                    } catch (Throwable e) {
                                        AppLog.e(e, "<h4xd6d>");
                                        // Async failures cannot be thrown to the caller, so they
                                        // are reported through status.
                                        status = Status.REBUILD_TASK_ERROR;
                                    }
                                });
                                // Removed as soon as work is scheduled, so the same group is never
                                // started twice.
                                iterator.remove();
                            } else {
                                // A failed rebuild stops segment handling; the checked exception
                                // leaves through sneakyThrow.
                                throw new FileException("rebuild failed for " + downloadFile + ": " + value.paths + " -> " + value.file, 4L);
                            }
                        }
                    }
                }
                synchronized (pendingEntries) {
                    Iterator<EntryGroup> iterator = pendingEntries.iterator();
                    while (iterator.hasNext()) {
                        EntryGroup g = iterator.next();
                        boolean isFinish = true;
                        for (TempDownloadFile.Segment ts : g.segments) {
                            if (!ts.isFinished()) {
                                isFinish = false;
                                break;
                            }
                        }
                        if (isFinish) {
                            runAsync(() -> {
                                try {
                                    // Receives the entry's name and byte bounds so the written
                                    // chunk covers exactly that entry.
                                    chunkWriter.write(g.entry.name, g.entry.start, g.entry.end);
                                    writtenCount.incrementAndGet();
                                } catch (Throwable e) {
                                    AppLog.e(e, "<h4xd6d>");
                                    status = Status.CHUNK_FILE_ERROR;
                                }
                            });
                            iterator.remove();
                        }
                    }
                }
                // a rebuilt file weighs 1000, a written chunk 100, matching the totals added in onTempFileReady
                long progress = rebuiltCount.get() * 1000L + writtenCount.get() * 100L;
                progressTracker.update(ProgressTracker.Stage.EXT, (double) progress / totalWork);
            } else if (tempSegment != null) {
                AppLog.w("<h4xd6d> info type not correct");
            }
        } catch (Throwable e) {
            // Rethrows unchanged, since this override cannot declare checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    void onTempFileReady(TempDownloadFile temp, RandomAccessFile randomAccessFile) {
        try {
            // Entries are read from the local file, whose size was set when the tail was decoded.
            List<ZipEntryInfo> entries = ZipFiles.readEntries(randomAccessFile, fileSize.get());
            if (entries == null) {
                throw new ParseZipEndException(downloadFile.toString(), 4L);
            }
            synchronized (pendingEntries) {
                HashSet<String> aliveEntries = new HashSet<>();
                for (ZipEntryInfo entry : entries) {
                    // Names rejected by entryFilter are left out of the set given to
                    // fileCleaner.retain.
                    if (entryFilter.accept(entry.name)) {
                        aliveEntries.add(entry.name);
                    }
                }
                fileCleaner.retain(aliveEntries);
                for (ZipEntryInfo entry : entries) {
                    if (sizeProvider.sizeOf(entry.name) > 0) {
                        EntryGroup entryGroup = new EntryGroup(entry);
                        for (TempDownloadFile.Segment ts : temp.segments) {
                            // Overlap test treating end as exclusive: a segment from 100 to 200
                            // and an entry from 50 to 100 give 100 < 100, false, so they are not
                            // linked.
                            if (ts.start < entry.end && ts.end > entry.start) {
                                entryGroup.segments.add(ts);
                            }
                        }
                        pendingEntries.add(entryGroup);
                    }
                }
                // Adds 100 per pending entry; this is one of the two parts of totalWork.
                totalWork += pendingEntries.size() * 100L;
            }
            synchronized (pendingFiles) {
                for (ZipEntryInfo entry : entries) {
                    File file = fileResolver.resolve(entry.name);
                    if (file != null) {
                        AppLog.d("<h4xd6d> i'll rebuild for %s %s", entry.name, file);
                        String fullPath = file.getAbsolutePath();
                        // Creates the group only on first sight of this path; later entries
                        // resolving to the same file add their names and segments to it.
                        if (!pendingFiles.containsKey(fullPath)) {
                            pendingFiles.put(fullPath, new FileGroup(file));
                        }
                        FileGroup fg = pendingFiles.get(fullPath);
                        if (fg != null) {
                            fg.paths.add(entry.name);
                            for (TempDownloadFile.Segment ts : temp.segments) {
                                if (ts.start < entry.end && ts.end > entry.start) {
                                    fg.entries.add(ts);
                                }
                            }
                        }
                    }
                }
                // Adds 1000 per target file, matching the weight of a finished rebuild in
                // onSegmentComplete.
                totalWork += pendingFiles.size() * 1000L;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    DownloadTask.Decryptor getProgressListener() {
        // Returns whichever decoder is current, so it reflects decodeTail or loadTempFile if
        // either replaced it.
        return decryptor;
    }

    // Rethrows checked exceptions from overrides that cannot declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unwrapped; the RuntimeException return
        // type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * A target file, the zip entry names rebuilt into it, and every segment those entries overlap.
     */
    static class FileGroup {

        File file;
        Set<String> paths = new HashSet<>();
        List<TempDownloadFile.Segment> entries = new ArrayList<>();

        FileGroup(File t) {
            this.file = t;
        }
    }

    /**
     * One zip entry and the segments it overlaps, waiting until all are finished before its chunk
     * is written.
     */
    static class EntryGroup {
        ZipEntryInfo entry;
        List<TempDownloadFile.Segment> segments = new ArrayList<>();

        EntryGroup(ZipEntryInfo entry) {
            this.entry = entry;
        }
    }
}
