/*
 * Starts the SDK at most once per process through a lazily created singleton. init checks the
 * shared initialized flag and reports success at once if it is set. Otherwise, on a phone it calls
 * doInit directly; in the sandbox it waits 600 ms on the ThreadUtil handler, stores consent as
 * granted and then calls doInit. doInit registers the monitors, calls InitHelper.prepare and hands
 * an InitTask holding this manager, the context and the callback to the task runner.
 */
package com.meta.android.mpg.mix.sdkinit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.misc.MiscManager;
import com.meta.android.mpg.mix.monitor.AppMonitor;
import com.meta.android.mpg.mix.monitor.ExceptionMonitor;
import com.meta.android.mpg.mix.task.InitTaskRunner;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

class InitManager implements SdkInitializer {
  private static final String TAG = "fa";

  /**
   * Package-visible so other classes in this package can read or set it; init and doInit read it
   * to skip repeated work.
   */
  final AtomicBoolean initialized = new AtomicBoolean(false);
  private final InitTaskRunner initTaskRunner = new InitTaskRunner();

  private InitManager() {
  }

  public static InitManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private void doInit(Context context, String appKey, InitCallback callback) {
    // Checked again because the sandbox path reaches here 600 ms after init's own check, so two
    // early calls can both get this far.
    if (initialized.get()) {
      if (callback != null) {
        callback.onInitializeSuccess();
        LogUtils.d(TAG, "Already initialized, appKey: " + appKey);
      }
      return;
    }

    // 初始化监控
    initMonitors(context);

    InitHelper.prepare();

    // 初始化任务流程
    initTaskRunner.start(new InitTask(this, context, callback));
  }

  /**
   * Can be called from any thread; this method never calls the callback itself, and the code,
   * message, activity and callback all travel in the posted ServiceErrorTask.
   */
  final void handleServiceException(Activity fragment, InitCallback callback, int errCode, String errMsg) {
    LogUtils.e("服务发生异常了");
    // 切换到主线程
    ThreadUtil.post(new ServiceErrorTask(this, fragment, errCode, callback, errMsg));
  }


  private void notifyInitFailed(InitCallback callback, int errCode, String errMsg) {
    if (callback != null) {
      callback.onInitializeFail(errCode, errMsg);
    }
  }

  private void initMonitors(Context context) {
    // If the application context is not an Application, no monitor is registered, but
    // initialization still goes on.
    if (context.getApplicationContext() instanceof Application) {
      Application application = (Application) context.getApplicationContext();
      AppMonitor.getInstance().register(application);
      ExceptionMonitor.getInstance().register(application);
      if (SdkLocator.getInstance().isPhone()) {
        MiscManager.getInstance().init();
      }
    } else {
      LogUtils.w(TAG, "Context is not an application");
    }
  }

  /**
   * The JVM creates INSTANCE only when getInstance first loads this holder, which makes creation
   * lazy and thread-safe without locks.
   */
  private static class InstanceHolder {
    private static final InitManager INSTANCE = new InitManager();
  }

  /**
   * Releases only AppMonitor; ExceptionMonitor and MiscManager are left as they are.
   */
  final void releaseResources() {
    AppMonitor.getInstance().release();
  }

  @Override
  public void init(Context context, String appKey, InitCallback callback) {
    if (initialized.get()) {
      if (callback != null) {
        callback.onInitializeSuccess();
        LogUtils.d(TAG, "Already initialized, appKey: " + appKey);
      }
      return;
    }

    if (SdkLocator.getInstance().isPhone()) {
      doInit(context, appKey, callback);
      LogUtils.d("phone env");
    } else {
      LogUtils.d("sandbox env");
      ThreadUtil.getHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          com.meta.android.mpg.mix.consent.ConsentStore.setGranted(context,true);
          doInit(context, appKey, callback);
        }
      }, 600);
    }
  }

  @Override
  public boolean isInitialized() {
    return initialized.get();
  }

}
