/*
 * Implements MetaRouter by reaching into host app classes through reflection. getHostContext looks
 * for a window view whose toString contains "QuitGameFloatView", takes the context of its first
 * child and caches it weakly. loadClass and getModule use that context's class loader to load
 * router interfaces and fetch module instances from
 * com.meta.router.ModulesMgr.INSTANCE.get(Class). Each public action returns false when there is
 * no context or when any reflective step throws. Version fields are read once from
 * com.meta.config.LibBuildConfig.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.common.util.WindowManagerReflection;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link MetaRouter} that calls the host app's router modules and build config through reflection,
 * using a context borrowed from a float view.
 */
final class RouterBridge implements MetaRouter {

  private static final String TAG = "fGa";

  private static class InstanceHolder {
    private static final RouterBridge instance = new RouterBridge();
  }

  public static RouterBridge getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * A weak reference, so the borrowed context, which belongs to another view, is not kept alive
   * here. It is fetched again once it has been cleared.
   */
  private WeakReference<Context> contextRef;
  /**
   * 0 means not loaded yet, so getVersionCode keeps retrying the load while this stays 0.
   */
  private int versionCode;
  private String versionName;

  private RouterBridge() {
  }

  /**
   * The generic cast is erased, so any Throwable, checked or not, is thrown unchanged. The
   * RuntimeException return type lets callers write throw rethrow(t), which needs no return after
   * the catch.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
    throw (T) x;
  }

  /**
   * initialize=false loads the class without running its static initializers. Without a context
   * this returns null, and other failures such as ClassNotFoundException reach the caller's catch
   * unchecked.
   */
  private Class<?> loadClass(String name) {
    try {
      Context context = getHostContext();
      if (context == null) {
        return null;
      }

      return Class.forName(name, false, context.getClassLoader());
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Reads the static INSTANCE field of ModulesMgr and calls its get(Class), so the module comes
   * from the host's own registry.
   */
  private Object getModule(Class<?> moduleClass) {
    try {
      Context context = getHostContext();
      if (context == null) {
        return null;
      }

      Class<?> modulesMgrClass = Class.forName("com.meta.router.ModulesMgr", false, context.getClassLoader());
      Method getMethod = modulesMgrClass.getMethod("get", Class.class);
      Field instanceField = modulesMgrClass.getField("INSTANCE");
      return getMethod.invoke(instanceField.get(null), moduleClass);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns null when no view list is available, when no view matches, when matching views have no
   * children, or when anything throws. Only the first matching view that has children is used.
   */
  private Context fetchContext() {
    Context context = null;
    try {
      // Borrow the context of the first child of the quit-game float view.
      ArrayList<View> viewList = WindowManagerReflection.getViews();
      if (viewList != null) {
        Logger.log(new Object[]{TAG + "\u62ff\u5230\u7684view\u5217\u8868" + viewList.size()});
        for (View view : viewList) {
          // Matching is a plain substring test on the view's toString text.
          if (view.toString().contains("QuitGameFloatView")) {
            // Matched; fetch child view and context.
            Logger.log(new Object[]{TAG, "QuitGameFloatView", view.toString()});
            List<View> childViews = getChildViews(view);
            if (!childViews.isEmpty()) {
              View childView = childViews.get(0);
              context = childView.getContext();
              Logger.log(new Object[]{TAG, "context", context});
              break;
            }
          }
        }
      } else {
        Logger.log(new Object[]{TAG + "\u6ca1\u6709\u62ff\u5230\u7684view\u5217\u8868"});
      }
    } catch (Throwable e) {
      Logger.log(new Object[]{"fetchContext Exception", e.toString()});
    }
    return context;
  }

  /**
   * Collects direct children only. A view that is not a ViewGroup yields an empty list, which
   * fetchContext skips.
   */
  private List<View> getChildViews(View view) {
    List<View> childViews = new ArrayList<>();
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        childViews.add(viewGroup.getChildAt(i));
      }
    }
    return childViews;
  }

  /**
   * Returns null when MetaAppManager reports the app as not installed. A null from fetchContext is
   * wrapped as well, so the next call searches again.
   */
  public Context getHostContext() {
    if (!MetaAppManager.getInstance().isInstalled()) {
      return null;
    }
    // Fetches again both on the first call and after the weak reference has been cleared.
    if (contextRef == null || contextRef.get() == null) {
      contextRef = new WeakReference<>(fetchContext());
    }
    return contextRef.get();
  }

  @Override
  public int getVersionCode() {
    // Returns 0 when the app is not installed, and also while loading keeps failing, since a
    // failed load leaves versionCode at 0.
    if (!MetaAppManager.getInstance().isInstalled()) {
      return 0;
    }
    if (versionCode == 0) {
      loadVersionInfo();
    }
    return versionCode;
  }

  @Override
  public boolean goHome() {
    Context context = getHostContext();
    if (context == null) {
      return false;
    }
    try {
      // Dynamically fetch the HomeModule.
      Class<?> iHomeModuleClass = loadClass("com.meta.router.interfaces.business.home.IHomeModule");
      // loadClass can return null or throw. Either way the failure ends up in the catch below and
      // the method returns false.
      Method goHomeMethod = iHomeModuleClass.getMethod("goHome", Context.class);
      Object iHomeModule = getModule(iHomeModuleClass);
      Logger.log(new Object[]{TAG, "goHome", iHomeModule});
      // Returns true as soon as the reflective call returns without throwing, whatever the host
      // then does.
      goHomeMethod.invoke(iHomeModule, context);
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      Logger.log(new Object[]{TAG, "invokeGoHome Exception", e.toString()});
    }
    return false;
  }

  @Override
  public boolean gotoLogin() {
    Context context = getHostContext();
    if (context == null) {
      return false;
    }
    try {
      // Dynamically fetch the LoginModule
      Class<?> iLoginModuleClass = loadClass("com.meta.router.interfaces.business.login.ILoginModule");
      Method gotoLoginMethod = iLoginModuleClass.getMethod("gotoLogin", Context.class, String.class);
      Object iLoginModule = getModule(iLoginModuleClass);
      Logger.log(new Object[]{TAG, "gotoLogin", iLoginModule});
      // The second argument is this app's package name from AppInfo.
      gotoLoginMethod.invoke(iLoginModule, context, AppInfo.getInstance().getPackageName());
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      Logger.log(new Object[]{TAG, "invokeLogin Exception", e.toString()});
    }
    return false;
  }

  @Override
  public boolean sendBroadcast(Intent intent) {
    // The intent goes to the host's play module through reflection, not to Context.sendBroadcast.
    if (getHostContext() == null) {
      return false;
    }
    try {
      // Dynamically fetch the PlayModule
      Class<?> iPlayModuleClass = loadClass("com.meta.router.interfaces.business.play.IPlayModule");
      Method sendBroadcastMethod = iPlayModuleClass.getMethod("sendBroadcast", Intent.class);
      Object iPlayModule = getModule(iPlayModuleClass);
      Logger.log(new Object[]{TAG, "sendBroadcast", iPlayModule});
      sendBroadcastMethod.invoke(iPlayModule, intent);
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      Logger.log(new Object[]{TAG, "invokeSendBroadcast Exception", e.toString()});
    }
    return false;
  }

  /**
   * Sets both fields on success. versionName goes through String.valueOf, so a null field becomes
   * the text "null". On failure the fields keep their old values.
   */
  public boolean loadVersionInfo() {
    // Read the version fields of the host's LibBuildConfig reflectively
    if (getHostContext() == null) {
      return false;
    }
    try {
      Class<?> metaConfigClass = loadClass("com.meta.config.LibBuildConfig");
      Field versionCodeField = metaConfigClass.getField("META_VERSION_CODE");
      Field versionNameField = metaConfigClass.getField("META_VERSION_NAME");
      versionCode = versionCodeField.getInt(null);
      versionName = String.valueOf(versionNameField.get(null));
      Logger.log(new Object[]{TAG, "versionCode", versionCode, "versionName", versionName});
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      Logger.log(new Object[]{TAG, "invokeMetaConfig Exception", e.toString()});
    }
    return false;
  }

  @Override
  public boolean refreshUserInfo() {
    Context context = getHostContext();
    if (context == null) {
      return false;
    }
    try {
      // The host's refreshUserInfo takes a Kotlin Function1. A dynamic proxy is built to stand for
      // it, and its handler answers invoke.
      InvocationHandler objHandler = new RefreshCallbackHandler();
      // Dynamically fetch the LoginModule
      Class<?> iLoginClass = loadClass("com.meta.router.interfaces.business.login.ILoginModule");
      Class<?> funClass = loadClass("kotlin.jvm.functions.Function1");
      // The proxy is made with the host's class loader because Function1 was loaded through that
      // loader, and the interface must be visible to the loader that defines the proxy.
      Object funcObj = Proxy.newProxyInstance(context.getClassLoader(),
          new Class[]{funClass}, objHandler);
      Method refreshUserInfoMethod = iLoginClass.getMethod("refreshUserInfo", funClass);
      Object iLoginModule = getModule(iLoginClass);
      refreshUserInfoMethod.invoke(iLoginModule, funcObj);
      Logger.log(new Object[]{TAG, "refreshUserInfo invoke"});
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      Logger.log(new Object[]{TAG, "invokeMetaRefreshUserInfo Exception", e.toString()});
    }
    return false;
  }

  /**
   * For invoke it returns the callback argument unchanged. For any other method, or when the
   * logging step throws, it returns null.
   */
  static class RefreshCallbackHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

      try {
        Logger.log(new Object[]{TAG, "InvocationHandler invoke", method.getName(), args[0]});
        if ("invoke".equals(method.getName())) {
          // args is the callback param
          return args[0];
        }
      } catch (Throwable e) {
        e.printStackTrace();
        Logger.log(new Object[]{TAG, "InvocationHandler Exception", e.toString()});
      }
      return null;
    }
  }
}
