/*
 * Downloads an update APK through the DownloadFactory library into a file named for its version,
 * reports progress and outcome to registered listeners, and opens the system installer when the
 * download succeeds. startDownload builds one MessageActions task and starts it. The task's
 * callbacks turn library events into the five Listener events: first data, progress, interrupt and
 * completion. cancel pauses that same task. Every listener notification is posted through
 * ThreadUtil.post instead of being called directly from the download callback. getApkFile,
 * getDownloadDir and isDownloaded share one naming and directory rule, so the file startDownload
 * saves is the one isDownloaded later checks.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.meta.android.mpg.mix.callback.CompleteCallback;
import com.meta.android.mpg.mix.callback.DownloadInfo;
import com.meta.android.mpg.mix.callback.FirstProgressCallback;
import com.meta.android.mpg.mix.callback.PauseCallback;
import com.meta.android.mpg.mix.callback.ProgressCallback;
import com.meta.android.mpg.mix.util3.ApkUtil;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.GameUpdate;
import com.meta.android.mpg.shared.service.MpgDownloadFileProvider;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.PauseInterceptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.StorageNotEnoughException;
import com.meta.p4n.a3.p4n_c2e_s4w.download.DownloadFactory;
import com.meta.p4n.a3.p4n_c2e_s4w.download.MessageActions;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ApkDownloader {

    /**
     * Receives download lifecycle events; progress is a whole percentage, and errorCode is the
     * library's code, -1 for the fake interrupt, or a fixed replacement code when storage is low.
     */
    interface Listener {
        void onStarted();
        void onProgress(int progress);
        void onSucceeded(File apkFile);
        void onFailed(long errorCode, String errorMessage);
        void onPaused();
    }

    /**
     * Registered listeners; as a set, adding an equal listener twice still gives one callback per
     * event.
     */
    private Set<Listener> listeners = new HashSet<>();

    /**
     * Lazily created shared instance, so the listeners and the current task are the same for every
     * caller.
     */
    private static ApkDownloader instance;

    /**
     * Task from the most recent startDownload; null until the first call and replaced by each
     * later call.
     */
    private MessageActions downloadTask;

    private ApkDownloader() {}

    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    private void notifyStarted() {
        // The loop reads listeners when the posted Runnable runs, so a listener removed before
        // then gets no call; every notify method below works the same way.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onStarted();
                }
            }
        });
    }

    private void notifyProgress(final int progress) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void notifySucceeded(final File apkFile) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onSucceeded(apkFile);
                }
            }
        });
    }

    private void notifyPaused() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPaused();
                }
            }
        });
    }

    private void notifyFailed(final long errorCode, final String errorMessage) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Resolves the target file, creates its directory if needed, then builds a task whose
     * callbacks feed the notify methods and starts it with refresh. Calling it again replaces
     * downloadTask, so cancel reaches only the newest task.
     */
    public void startDownload(final GameUpdate apkInfo) throws NullException {
        final File apkFile = getApkFile(apkInfo);
        // mkdirs creates every missing ancestor, since the Download folder under the chosen base
        // directory may not exist yet.
        if (!apkFile.getParentFile().exists()) {
            apkFile.getParentFile().mkdirs();
        }

        downloadTask = DownloadFactory.create()
                .setUrl(apkInfo.downloadUrl).setSaveFile(apkFile).setOnSize(new FirstProgressCallback() {
                    @Override
                    public void onFirstProgress(long duration) {
                        // onStarted comes from the library's first-progress event, not from
                        // startDownload returning.
                        Log.e("downloading", "whenFirstProgress-----" + duration);
                        notifyStarted();
                    }
                })
                .setOnProgress(new ProgressCallback() {
                    @Override
                    public void update(long totalSize, long currentSize) {
                        // Percentage is truncated toward zero: currentSize 500 of totalSize 2000
                        // gives 25.0, hence 25, while 1999 of 2000 gives 99.95, hence 99, so 100
                        // appears only when currentSize reaches totalSize.
                        float percent = currentSize * 1.0f / totalSize * 100;
                        int progress = (int) percent;
                        notifyProgress(progress);

                        Log.e("downloading", "whenProgress----thread-" + Thread.currentThread().getName() + ", " +
                                "totalSize=" + totalSize + ", "
                                + currentSize + ",progress=" + progress);
                    }
                }).setOnState(new PauseCallback() {
                    @Override
                    public void onInterrupt(int errorCode) {
                        // An interrupt from the PauseCallback is reported as a failure with code
                        // -1, not as a pause.
                        Log.e("downloading", "whenFakeInterrupt-----" + errorCode);
                        notifyFailed(-1, "fake_interrupt");
                    }
                }).setOnComplete(new CompleteCallback() {

                    @Override
                    public void onResult(boolean isSuccess, boolean isInterrupted,
                                           Throwable throwable, long errCode,
                                           DownloadInfo completeInfo) {
                        // Checked before isSuccess, so an interrupted result is reported as a
                        // failure with the library's errCode whatever isSuccess holds.
                        if (isInterrupted) {
                            // 中断
                            notifyFailed(errCode, "interrupted," + throwable);
                            Log.e("downloading", "whenComplete-----interrupted");
                        } else if (isSuccess) {
                            // 成功
                            Log.e("downloaded", "whenComplete-----succeeded" + apkFile);
                            // Listeners hear of success before install starts the installer
                            // activity.
                            notifySucceeded(apkFile);
                            install(apkFile);
                        } else {
                            // A PauseInterceptException outcome becomes onPaused instead of
                            // onFailed; any other unsuccessful result becomes onFailed.
                            if (throwable instanceof PauseInterceptException) {
                                notifyPaused();
                            } else {
                                long code = errCode;
                                // Low storage replaces the library's errCode with a fixed code so
                                // listeners can tell it apart from other failures.
                                if (throwable instanceof StorageNotEnoughException) {
                                    // 存储空间不足
                                    code = 1233334L;
                                }
                                notifyFailed(code, "other exception:" + throwable);
                            }
                        }
                    }
                }).build();
        downloadTask.refresh();
    }

    public void cancel() {
        // Before any startDownload there is no task, so cancel does nothing.
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    /**
     * Opens the system package installer for file and grants the receiving app read access.
     * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from AppContext's context,
     * which need not be an activity. Any exception is printed and swallowed, so callers get no
     * error.
     */
    public void install(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri data;
            if (Build.VERSION.SDK_INT >= 24) {
                //判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址   参数3  共享的文件
                String packageName = AppContext.getContext().getPackageName();
                String authority = packageName + ".mpg_download";
                data = MpgDownloadFileProvider.getUriForFile(AppContext.getContext(), authority, file);
            } else {
                //7.0以下
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            AppContext.getContext().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the name from the package name, versionName and versionCode. For example, package pkg
     * with versionName 1.2 and versionCode 5 gives pkg_1.2_5.apk inside getDownloadDir, so each
     * version gets its own file.
     */
    public File getApkFile(GameUpdate apkInfo) {
        File dir = getDownloadDir();
        return new File(dir, String.format("%s_%s_%d.apk",
                AppContext.getContext().getPackageName(), apkInfo.versionName, apkInfo.versionCode));
    }

    /**
     * 已下载
     */
    public boolean isDownloaded(GameUpdate apkInfo) {
        // The file must also pass ApkUtil.isApkArchive, so a file with the right name is not
        // enough on its own.
        File apkFile = getApkFile(apkInfo);
        return apkFile.exists() && ApkUtil.isApkArchive(AppContext.getContext(), apkFile.getAbsolutePath());
    }

    public File getDownloadDir() {
        if (Build.VERSION.SDK_INT < 24) {
            return getExternalDownloadDir();
        } else {
            return getPrivateDownloadDir();
        }
    }

    public File getPrivateDownloadDir() {
        return new File(AppContext.getContext().getFilesDir(), "Download");
    }

    public File getExternalDownloadDir() {
        File dir = AppContext.getContext().getExternalFilesDir("Download");
        // getExternalFilesDir returns null when shared storage is unavailable; the private
        // directory is used instead.
        if (dir == null) {
            dir = getPrivateDownloadDir();
        }
        return dir;
    }

}
