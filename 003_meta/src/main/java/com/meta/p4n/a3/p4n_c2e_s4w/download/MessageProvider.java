/*
 * A chained set of settings for one download: each setter returns the provider, so the calls can
 * be strung together, and build() turns the collected settings into a MessageActions whose
 * refresh() starts the download and whose pause() stops it.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.callback.CompleteCallback;
import com.meta.android.mpg.mix.callback.FirstProgressCallback;
import com.meta.android.mpg.mix.callback.PauseCallback;
import com.meta.android.mpg.mix.callback.ProgressCallback;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;

/**
 * Settings of one download; build() turns them into a task.
 */
public interface MessageProvider {

    MessageProvider setUrl(String url);

    /**
     * The only setter that declares NullException, the error raised when a required value such as
     * the save file is absent.
     */
    MessageProvider setSaveFile(File saveFile) throws NullException;

    MessageProvider setOnComplete(CompleteCallback onComplete);

    MessageProvider setOnState(PauseCallback onState);

    MessageProvider setOnProgress(ProgressCallback onProgress);

    MessageProvider setOnSize(FirstProgressCallback onSize);

    MessageActions build();
}
