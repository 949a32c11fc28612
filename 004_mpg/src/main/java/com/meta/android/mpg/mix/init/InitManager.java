/*
 * Singleton that drives SDK initialization. On a phone, init calls doInit directly. Otherwise it
 * prepares the sandbox and waits on a worker thread for SdkManager's context, checks its
 * signature, then posts doInit to ThreadUtil's handler. doInit queues the caller's callback and
 * lets only one attempt run, using the initializing flag. It then sets up application monitoring
 * and starts a config load whose outcome ConfigCallback handles. ConfigCallback calls back into
 * this class to notify failure, show dialogs, or release resources.
 */
package com.meta.android.mpg.mix.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.device.DeviceService;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.monitor.AppMonitor;
import com.meta.android.mpg.mix.monitor.AppObserver;
import com.meta.android.mpg.mix.sandbox.SandboxSetup;
import com.meta.android.mpg.mix.signature.SignatureChecker;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

class InitManager implements InitApi {

    private static final String TAG = "fa";
    /**
     * Only read in this class. ConfigCallback passes this same object to ConfigCallbackTask.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by the compareAndSet in doInit. It is cleared by ConfigCallback's success path or by
     * notifyInitFailed.
     */
    final AtomicBoolean initializing = new AtomicBoolean(false);
    private final ConfigLoader configLoader = new ConfigLoader();
    /**
     * Shared with ConfigCallback. A copy-on-write list lets callbacks be added from one thread
     * while another iterates to notify them. The contains check in doInit keeps out duplicates.
     */
    final CopyOnWriteArrayList<InitCallback> callbacks = new CopyOnWriteArrayList<>();

    private InitManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once by the JVM.
     */
    private static class InstanceHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    public static InitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initInBackground(final Context context, final String appKey, final InitCallback callback) {
        AppExecutors.getInstance().workThread().execute(new Runnable() {
            @Override
            public void run() {
                Context inner = null;

                // 等待Context就位
                for (int i = 0; i < 30; i++) {
                    // Polls up to 30 times with 50 ms sleeps, about 1.5 s at most. An interrupt is
                    // swallowed and polling continues.
                    inner = SdkManager.getApi().getContext();
                    if (inner != null) {
                        LogHelper.debug(new Object[]{TAG, "try " + i + " times get context"});
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }

                // The signature result is only logged. doInit is posted whether the check passes,
                // fails, or the context never appears.
                if (inner != null) {
                    String packageName = inner.getPackageName();
                    boolean result2 = SignatureChecker.verify(inner, packageName);
                    LogHelper.error(new Object[]{"qmjyjg：", result2, packageName});
                } else {
                    LogHelper.error(new Object[]{TAG, "等待内核加载超时"});
                }
                ThreadUtil.getHandler().post(() -> doInit(context, appKey, callback));
            }
        });
    }

    private void doInit(final Context context, final String appKey, final InitCallback callback) {
        // Checked again here because init's earlier check may be stale after the background wait.
        if (initialized.get()) {
            if (callback != null) {
                callback.onInitializeSuccess();
                LogHelper.debug(new Object[]{TAG, "Already initialized, appKey: " + appKey});
            }
            return;
        }

        // The callback is queued before the compareAndSet, so a second caller arriving mid-attempt
        // is still notified when the running attempt ends.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (!initializing.compareAndSet(false, true)) {
            LogHelper.debug(new Object[]{TAG, "Initialization is already in progress..."});
            return;
        }

        // Runs only for the caller that won the compareAndSet, so monitors are attached and the
        // start is reported once per attempt.
        setupApplication(context);
        InitReporter.reportStart();

        this.fetchConfig(context);
    }

    /**
     * Used by start() and the retry dialog: skips setupApplication, reportStart and the
     * initializing flag, and uses AppContext's context rather than the one passed to init().
     */
    private void initIfNeeded() {
        if (initialized.get()) {
            return;
        }
        Context context = AppContext.getContext();
        fetchConfig(context);
    }

    private void fetchConfig(Context context) {
        configLoader.load(new ConfigCallback(this, context));
    }

    void showErrorDialog(final Activity activity) {
        // The retry action runs initIfNeeded, which fetches again without touching the
        // initializing flag or the queued callbacks.
        ThreadUtil.runOnMain(() -> DialogHelper.runWithDialog(activity, this::initIfNeeded));
    }

    void handleServiceError(final Activity activity, final int errorCode, final String errorMsg) {
        LogHelper.info(new Object[]{"服务发生异常了"});
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Callbacks are told of the failure only from onPositive.
                DialogHelper.showCodeDialog(activity, errorCode, new NoOpDialogCallback() {
                    @Override
                    public void onPositive() {
                        super.onPositive();
                        notifyInitFailed(errorCode, errorMsg);
                    }
                });
            }
        });
    }

    final void notifyInitFailed(int errorCode, String errorMsg) {
        // The flag is reset before callbacks run, so a later init call can begin a new attempt.
        initializing.set(false);
        for (InitCallback callback : callbacks) {
            if (callback != null) {
                callback.onInitializeFail(errorCode, errorMsg);
            }
        }
        callbacks.clear();
    }

    private void setupApplication(Context context) {
        // Monitors attach only when the application context is an Application. DeviceService
        // starts only on a phone.
        if (context.getApplicationContext() instanceof Application) {
            Application application = (Application) context.getApplicationContext();
            AppMonitor.getInstance().attach(application);
            AppObserver.getInstance().attach(application);
            if (SdkLocator.getInstance().isPhone()) {
                DeviceService.getInstance().start();
            }
        } else {
            LogHelper.error(TAG, new Object[]{"Context is not an application"});
        }
    }

    final void releaseResources() {
        AppMonitor.getInstance().release();
    }

    @Override
    public void init(final Context context, final String appKey, final InitCallback callback) {
        if (initialized.get()) {
            if (callback != null) {
                callback.onInitializeSuccess();
                LogHelper.debug(new Object[]{TAG, "Already initialized, appKey: " + appKey});
            }
            return;
        }

        // The phone path runs doInit on the caller's thread. The other path prepares the sandbox
        // first and defers doInit until the context wait ends.
        if (SdkLocator.getInstance().isPhone()) {
            doInit(context, appKey, callback);
            LogHelper.debug(new Object[]{"phone env"});
        } else {
            LogHelper.debug(new Object[]{"sandbox env"});
            SandboxSetup.prepare(context, true);
            initInBackground(context, appKey, callback);
        }
    }

    @Override
    public void start() {
        initIfNeeded();
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }

    @Override
    public boolean isAvailable() {
        // Prefers the SdkManager context; otherwise it verifies AppContext's context with a null
        // package name.
        Context context = SdkManager.getApi().getContext();
        if (context != null) {
            return SignatureChecker.verify(context, context.getPackageName());
        } else {
            return SignatureChecker.verify(AppContext.getContext(), null);
        }
    }
}
