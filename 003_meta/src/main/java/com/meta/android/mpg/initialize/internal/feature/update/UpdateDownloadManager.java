/*
 * Downloads a game update APK into an app-private directory, reports progress and outcome to
 * registered listeners, and opens the system installer when the download succeeds. One shared
 * instance holds the listener set and the current download task. startDownload builds that task
 * with callbacks that turn the downloader's events into listener notifications, each posted
 * through ThreadUtil.post. cancelDownload pauses the task that startDownload stored last.
 * getApkFile and getDownloadDir fix where the file lives, and isApkDownloaded reuses them to check
 * for an existing valid archive.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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

/**
 * 更新包下载管理器
 */
public class UpdateDownloadManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UpdateDownloadManager instance;

    /**
     * Filled by addListener; as a HashSet, adding the same listener twice keeps one entry, and
     * notification order is not defined.
     */
    private Set<DownloadListener> listeners;

    /**
     * Task that startDownload built last; it stays null until the first download starts, so
     * cancelDownload does nothing before then.
     */
    private MessageActions downloadTask;

    private UpdateDownloadManager() {
        listeners = new HashSet<>();
    }

    public static UpdateDownloadManager getInstance() {
        if (instance == null) {
            instance = new UpdateDownloadManager();
        }
        return instance;
    }

    /**
     * Each notify method wraps its loop in a Runnable passed to ThreadUtil.post, so the listener
     * set is read when the Runnable runs, not when the event is posted.
     */
    private void notifyFirstProgress() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFirstProgress();
                }
            }
        });
    }

    private void notifyProgress(final int progress) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void notifySucceeded(final File file) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onSucceeded(file);
                }
            }
        });
    }

    private void notifyPaused() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onPaused();
                }
            }
        });
    }

    private void notifyFailed(final long code, final String message) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFailed(code, message);
                }
            }
        });
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resolves the target file and makes sure its directory exists. It then builds a task whose
     * callbacks forward events to the listeners, and stores it in downloadTask before calling
     * refresh() so that cancelDownload can reach it.
     */
    public void startDownload(GameUpdate update) throws NullException {
        final File apkFile = getApkFile(update);
        // The downloader is given only a file path, so a missing parent directory is created
        // first; the result of mkdirs is not checked.
        if (!apkFile.getParentFile().exists()) {
            apkFile.getParentFile().mkdirs();
        }
        (downloadTask = DownloadFactory.create().setUrl(update.downloadUrl)
                .setSaveFile(apkFile)
                .setOnSize(new FirstProgressCallback() {
                    @Override
                    public void onFirstProgress(long cost) {
                        Log.e("downloading", "whenFirstProgress-----" + cost);
                        notifyFirstProgress();
                    }
                })
                .setOnProgress(new ProgressCallback() {
                    @Override
                    public void update(long total, long progress) {
                        // Turns bytes into a whole percentage with float math truncated by the int
                        // cast; total 200 and progress 50 give 50/200*100 = 25.
                        int curProgress = (int) (progress * 1.0f / total * 100);
                        notifyProgress(curProgress);
                        Log.e("downloading", "whenProgress----thread-"
                                + Thread.currentThread().getName() + ", totalSize=" + total + ", " + progress
                                + ",progress=" + curProgress);
                    }
                })
                .setOnState(new PauseCallback() {
                    @Override
                    public void onInterrupt(int count) {
                        Log.e("downloading", "whenFakeInterrupt-----" + count);
                        int errorCode = -1;
                        notifyFailed(errorCode,"fake_interrupt");
                    }
                })
                .setOnComplete(new CompleteCallback() {
                    @Override
                    public void onResult(boolean success, boolean isInterrupted,
                                             Throwable ex, long errorCode, DownloadInfo doneInfo) {
                        // Cases are tested in order: an interrupted download is a failure even if
                        // success is set. Success notifies and then starts installation, a
                        // PauseInterceptException becomes onPaused, and anything else is a
                        // failure.
                        if (isInterrupted) {
                            notifyFailed(errorCode, "interrupted," + ex);
                            Log.e("downloading", "whenComplete-----interrupted");
                        } else if (success) {
                            Log.e("downloaded", "whenComplete-----succeeded"+apkFile);
                            notifySucceeded(apkFile);
                            installApk(apkFile);
                        } else if (ex instanceof PauseInterceptException) {
                            notifyPaused();
                        } else {
                            // A StorageNotEnoughException replaces the downloader's error code
                            // with the fixed code 1233334, so listeners can tell that case apart.
                            notifyFailed(ex instanceof StorageNotEnoughException ? 1233334L : errorCode, "other exception:" + ex);
                        }
                    }
                })
                .build()).refresh();
    }

    public void cancelDownload( ) {
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }


    /**
     * Opens the APK with ACTION_VIEW and the package-archive MIME type. NEW_TASK is needed because
     * the activity is started from the application context, and the read grant lets the receiving
     * app open the URI. Any exception is logged and reported to listeners as a failure with code
     * -1.
     */
    public void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            // From API 24, file URIs can't be handed to other apps, so a content URI comes from
            // the download FileProvider under the authority packageName + ".mpg_download"; older
            // releases use the plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                String authority = AppContext.get().getPackageName() + ".mpg_download";
                uri = MpgDownloadFileProvider.getUriForFile(AppContext.get(), authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            AppContext.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailed(-1, "install_failed," + e);
        }
    }

    /**
     * Names the file package_versionName_versionCode.apk inside the download directory. For
     * example, package com.example, versionName 1.2 and versionCode 5 give com.example_1.2_5.apk,
     * so each version gets its own file.
     */
    public File getApkFile(GameUpdate update) {
        return new File(getDownloadDir(),
                String.format("%s_%s_%d.apk", AppContext.get().getPackageName(), update.versionName, update.versionCode));
    }

    /**
     * Counts as downloaded only when the file exists and ApkUtil accepts it as an APK archive, so
     * a file that fails that check is treated as absent.
     */
    public boolean isApkDownloaded(GameUpdate update) {
        File apkFile = getApkFile(update);
        return apkFile.exists() && ApkUtil.isApkArchive(AppContext.get(), apkFile.getAbsolutePath());
    }

    /**
     * 7.0以上优先使用内部存储空间
     */
    public File getDownloadDir() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getExternalDownloadDir();
        } else {
            return getInternalDownloadDir();
        }
    }

    public File getInternalDownloadDir() {
        // Downloads subfolder of the app's private files directory.
        return new File(AppContext.get().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
    }
    public File getExternalDownloadDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // directory is used in that case.
        File externalDownloadDir = AppContext.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalDownloadDir == null) {
            externalDownloadDir = getInternalDownloadDir();
        }
        return externalDownloadDir;
    }
    /**
     * Receives download events through the notify methods; onProgress gets a percentage from 0 to
     * 100, not a byte count.
     */
    interface DownloadListener {

        void onFirstProgress();

        void onProgress(int progress);

        void onSucceeded(File file);

        void onFailed(long code, String message);

        void onPaused();
    }

}
