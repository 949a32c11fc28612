/*
 * Collects the settings for one download in volatile fields and turns them into a DownloadTask.
 * Each setter stores a value and returns the builder, so calls can be chained. The callback
 * setters replace a null argument with a lambda that does nothing, so those four callbacks never
 * reach the task as null. build validates the save file, parses the url and passes every setting,
 * plus this builder itself, to the DownloadTask constructor, rethrowing any failure without
 * declaring it.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.callback.CompleteCallback;
import com.meta.android.mpg.mix.callback.FirstProgressCallback;
import com.meta.android.mpg.mix.callback.HashCallback;
import com.meta.android.mpg.mix.callback.PauseCallback;
import com.meta.android.mpg.mix.callback.ProgressCallback;
import com.meta.android.mpg.mix.callback.SpeedCallback;
import com.meta.android.mpg.mix.digest.DigestAlgorithm;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DownloadBuilder implements MessageProvider {
    volatile String url = null;
    volatile int retryCount = 3;
    /**
     * Default segment length: 128 * 1024 * 6 = 786432 bytes.
     */
    volatile long segmentSize = 128 * 1024 * 6;
    volatile File saveFile = null;
    volatile long startOffset = 0l;
    volatile long resumeOffset = 0l;
    volatile DigestAlgorithm expectedDigest = null;
    volatile String tag = null;
    volatile Long deadline = null;
    /**
     * The callbacks start as no-op lambdas so they can be invoked without null checks. onSegment
     * and errorHandler below default to null instead, so they can reach DownloadTask as null.
     */
    volatile HashCallback onStatus = (status, msg) -> {
    };
    volatile CompleteCallback onComplete = (state, url, saveFile, fileSize, fileHash) -> {
    };
    volatile PauseCallback onState = (error) -> {
    };
    volatile ProgressCallback onProgress = (read, total) -> {
    };
    volatile SpeedCallback onSegment = null;
    volatile FirstProgressCallback onSize = (size) -> {
    };
    volatile MessageQueue errorHandler = null;
    volatile String userAgent = null;
    volatile int threadCount = 0;
    volatile long limit = 0l;

    Object lock = null;

    public MessageProvider setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Unlike the callback setters, this one rejects null at once with a NullException, so a
     * missing target is reported at the call instead of at build time.
     */
    public MessageProvider setSaveFile(File saveFile) throws NullException {
        if (null != saveFile) {
            this.saveFile = saveFile;
            AppLog.debug("<h4xd6d> now set save file to %s src is %s", this.saveFile, this.url);
        } else {
            throw new NullException("saveFile is null" , 2L);
        }

        return this;
    }

    /**
     * A null callback is replaced by a fresh no-op lambda rather than stored, which also drops any
     * callback set earlier; the other callback setters below follow the same rule.
     */
    public MessageProvider setOnComplete(final CompleteCallback onComplete) {
        if (null == onComplete) {
            this.onComplete = (state, url, saveFile, fileSize, fileHash) -> {
            };
        } else {
            this.onComplete = onComplete;
        }

        return this;
    }

    public MessageProvider setOnState(final PauseCallback onState) {
        if (null == onState) {
            this.onState = (error) -> {
            };
        } else {
            this.onState = onState;
        }

        return this;
    }

    public MessageProvider setOnProgress(final ProgressCallback onProgress) {
        if (null == onProgress) {
            this.onProgress = (read, total) -> {
            };
        } else {
            this.onProgress = onProgress;
        }

        return this;
    }

    public MessageProvider setOnSize(final FirstProgressCallback onSize) {
        if (null == onSize) {
            this.onSize = (size) -> {
            };
        } else {
            this.onSize = onSize;
        }

        return this;
    }

    /**
     * Precondition for build: the save file must be set and must not be an existing directory. A
     * path that does not exist yet passes, because isDirectory is false for it.
     */
    void checkSaveFile() throws FileException, NullException {
        if (null != this.saveFile) {
            if (this.saveFile.isDirectory()) {
                throw new FileException("saveFile is a directory" , 2L);
            }
        } else {
            throw new NullException("saveFile is null" , 2L);
        }
    } // checkSaveFile

    @Override
    public MessageActions build() {
        try {
            this.checkSaveFile();
            try {
                // The url string is parsed into a URL here. A malformed url raises
                // MalformedURLException, an IOException, which is wrapped in InvalidException.
                return new DownloadTask(this,
                        new URL(this.url),
                        this.url,
                        this.saveFile,
                        this.resumeOffset,
                        this.retryCount,
                        this.segmentSize,
                        this.startOffset,
                        this.deadline,
                        this.expectedDigest,
                        this.tag,
                        this.errorHandler,
                        this.userAgent,
                        this.threadCount,
                        this.limit,
                        this.onStatus,
                        this.onComplete,
                        this.onState,
                        this.onProgress,
                        this.onSegment,
                        this.onSize
                );
            } catch (IOException e) {
                throw new InvalidException(e , 2L);
            }
        } catch (Throwable t) {
            // Every failure, including the FileException and NullException from checkSaveFile,
            // leaves through sneakyThrow, so callers of build see it without a throws clause.
            throw sneakyThrow(t);
        }
    } // build

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
