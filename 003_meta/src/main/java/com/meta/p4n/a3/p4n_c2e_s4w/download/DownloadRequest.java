/*
 * Fluent builder that records a download's URL, target file and callbacks in the inherited
 * segment-task state, then passes that state to a new ZipRangeDownloadTask in build(). Each setter
 * writes through to the superclass and returns this, so calls can be chained in any order before
 * build(). The zip-specific callbacks held here start as no-op defaults, and no method in this
 * class reassigns them, so build() passes these defaults along with the inherited fields.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.callback.FileCallback;
import com.meta.android.mpg.mix.callback.FileFilter;
import com.meta.android.mpg.mix.callback.FileNameLookup;
import com.meta.android.mpg.mix.callback.ProgressCallback;
import com.meta.android.mpg.mix.callback.SetCallback;
import com.meta.android.mpg.mix.callback.SizeCallback;
import com.meta.android.mpg.mix.callback.StartCallback;
import com.meta.android.mpg.mix.callback.ErrorCallback;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.callback.StatusCallback;
import com.meta.android.mpg.mix.callback.CompleteCallback;
import com.meta.android.mpg.mix.message.MessageActions;
import com.meta.android.mpg.mix.message.RequestBuilder;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import lombok.SneakyThrows;

public class DownloadRequest extends DownloadTask.SegmentDownloadTask implements RequestBuilder {

    /**
     * Defaults do nothing: the name lookup returns index 0, the size callback returns null, and
     * the filter rejects every name.
     */
    private static final FileNameLookup DEFAULT_FILE_NAME_LOOKUP = s -> 0;
    private static final ProgressCallback DEFAULT_PROGRESS_CALLBACK = (s, f1, f2) -> {
    };
    private static final SizeCallback DEFAULT_SIZE_CALLBACK = s -> null;
    private static final FileCallback DEFAULT_FILE_CALLBACK = file -> {
    };
    private static final FileFilter DEFAULT_FILTER = s -> false;
    private static final SetCallback DEFAULT_SET_CALLBACK = set -> {
    };
    private static final StartCallback DEFAULT_START_CALLBACK = () -> {
    };
    /**
     * Volatile, so a value written on one thread is visible to the thread that later calls
     * build().
     */
    private volatile FileNameLookup fileNameLookup = DEFAULT_FILE_NAME_LOOKUP;
    private volatile ProgressCallback progressCallback = DEFAULT_PROGRESS_CALLBACK;
    private volatile SizeCallback errorHandler2 = DEFAULT_SIZE_CALLBACK;
    private volatile FileCallback fileStatusListener = DEFAULT_FILE_CALLBACK;
    private volatile FileFilter fileFilter = DEFAULT_FILTER;
    private volatile SetCallback fileSizeListener = DEFAULT_SET_CALLBACK;
    private volatile StartCallback taskListener = DEFAULT_START_CALLBACK;

    @Override
    public RequestBuilder url(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public RequestBuilder file(File f) throws NullException {
        super.setFile(f);
        return this;
    }

    @Override
    public RequestBuilder onError(ErrorCallback errorHandler) {
        super.setErrorCallback(errorHandler);
        return this;
    }

    @Override
    public RequestBuilder onResult(ResultCallback resultCallback) {
        super.setResultCallback(resultCallback);
        return this;
    }

    @Override
    public RequestBuilder onStatus(StatusCallback statusListener) {
        super.setStatusCallback(statusListener);
        return this;
    }

    @Override
    public RequestBuilder onComplete(CompleteCallback onComplete) {
        super.setCompleteCallback(onComplete);
        return this;
    }

    @SneakyThrows
    @Override
    public MessageActions build() {
        refresh();
        try {
            // new URL(url) throws MalformedURLException, an IOException, for a malformed url,
            // which the catch below wraps as InvalidException with code 5.
            return new ZipRangeDownloadTask(this, new URL(url), url, fileName, closed, status, total, openFiles, fileSize, segmentStore, tempFile, startTime, pauseState, resultCallback, pauseCallback, fileFilter, fileSizeListener,
                    fileNameLookup, progressCallback, errorHandler2, fileStatusListener, threadCount, segmentSize, segmentInfo, expectedHash, tempFilePath, taskListener, queue);
        } catch (IOException e) {
            throw new InvalidException(e, 5);
        }
    }
}
