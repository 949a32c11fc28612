/*
 * Reaches into the host app's classes by reflection to open its home and login screens, refresh
 * the user, and read its version and common parameters. Each call starts from getContext, which
 * picks a host context out of the window views and is null outside the sandbox. loadClass then
 * loads classes through that context's class loader, and invokeAccessor asks the host's accessor
 * singleton for the receiver object. The public methods log failures and turn them into false or
 * null, and the version getters cache the values that loadMetaConfig reads.
 */
package com.meta.android.mpg.mix.metabox;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.StringHelper;
import com.meta.android.mpg.mix.util3.WindowManagerViews;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

final class MetaBoxBridge implements MetaSdkApi {

    private static final String logTag = "fsasGG";

    private static final String viewMarker =
            StringHelper.decode("");
    private static final String homeClassName =
            StringHelper.decode("");
    private static final String loginClassName =
            StringHelper.decode("");

    static {
        // 解码结果未被使用
        StringHelper.decode("");
    }

    private static final String metaConfigClassName =
            StringHelper.decode("");
    private static final String accessorClassName =
            StringHelper.decode("");
    private static final String contextClassPrefix =
            StringHelper.decode("");
    private static final String commonParamsClassName =
            StringHelper.decode("");


    private WeakReference<Context> contextRef;
    private String versionName;
    private int versionCode;
    private Map<String, Object> cachedParams; // 直接存 Java Map

    /**
     * Backs a proxy for the host's one-argument callback: a call to invoke hands back its
     * argument, and every other method yields null.
     */
    static class CallbackHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                String methodName = method.getName();
                if ("invoke".equals(methodName)) {
                    return args[0];
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so the JVM's class-init rules
     * build the single instance lazily and only once.
     */
    private static class BridgeHolder {
        private static final MetaBoxBridge instance;

        static {
            instance = new MetaBoxBridge();
        }
    }

    public static MetaBoxBridge getInstance() {
        return BridgeHolder.instance;
    }


    private MetaBoxBridge() {
    }

    private Class<?> loadClass(String className) {
        try {
            Context context = getContext();

            if (context == null) {
                return null;
            }

            // Passing false loads the class without running its static initializers; a missing
            // class is rethrown unchecked, and the callers' catch of Exception still catches it.
            return Class.forName(className, false, context.getClassLoader());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private Object invokeAccessor(Class<?> type) {
        try {
            Context context = getContext();
            if (context == null) {
                return null;
            }

            // The accessor class exposes a static INSTANCE and a get(Class) method; calling get
            // with the wanted type yields the receiver used by goHome, login and refreshUserInfo.
            Class accessorClass = Class.forName(accessorClassName, false, context.getClassLoader());
            Method getMethod = accessorClass.getMethod("get", Class.class);

            Field instanceField = accessorClass.getField("INSTANCE");
            Object accessor = instanceField.get(null);
            Object instance = getMethod.invoke(accessor, type);

            return instance;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private Context findActivityContext() {
        Context context = null;
        try {

            ArrayList<View> views = WindowManagerViews.getViews();
            if (views == null) {
                LogUtils.i(logTag + "没有拿到的view列表");
                return null;
            }

            for (View v : views) {
                Context c = v.getContext();

                // A view qualifies if its own text form contains the marker or its context's text
                // form starts with the prefix; the first match wins.
                if (v.toString().contains(viewMarker) || (c != null && c.toString().startsWith(contextClassPrefix))) {
                    LogUtils.i(logTag, viewMarker, v.toString());
                    context = v.getContext();
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.i("fetchContext Exception", e.toString());
        }
        return context;
    }

    @Override
    public Context getContext() {
        if (!SdkLocator.getSdk().isMetaBoxInstalled()) {
            return null;
        }
        // A cleared or never-found reference starts a new search, so a failed search stores a
        // reference to null and is retried on the next call.
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(findActivityContext());
        }
        return contextRef.get();
    }

    @Override
    public int getVersionCode() {
        if (!SdkLocator.getSdk().isMetaBoxInstalled()) {
            // Outside the sandbox a fixed large code is reported instead of reading the host.
            return 9999999;
        }
        // Zero means not loaded yet; if loading fails the field stays 0 and every later call tries
        // again.
        if (versionCode == 0) {
            loadMetaConfig();
        }
        return versionCode;
    }

    @Override
    public String getVersionName() {
        if (SdkLocator.getSdk().isMetaBoxMissing()) {
            return "99.99.99.99";
        }
        if (versionName == null) {
            loadMetaConfig();
        }
        return versionName;
    }

    @Override
    public boolean goHome() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            // With no context, loadClass returns null and getMethod throws NullPointerException,
            // which the catch turns into false.
            Class<?> homeClass = loadClass(homeClassName);

            homeClass.getMethod("goHome", new Class[]{Context.class})
                    .invoke(invokeAccessor(homeClass), context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(logTag, "invokeGoHome Exception", e.toString());
        }
        return false;
    }

    @Override
    public boolean login() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            Class<?> loginClass = loadClass(loginClassName);

            loginClass.getMethod("gotoLogin", new Class[]{Context.class, String.class})
                .invoke(invokeAccessor(loginClass), context, SdkCore.getInstance().getPackageName());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(logTag, "invokeLogin Exception", e.toString());
        }
        return false;
    }

    /**
     * Reads the static fields META_VERSION_CODE and META_VERSION_NAME from the host's config class
     * into the caches. Returns false if loading or either read fails. It does not check for a
     * context first and relies on loadClass returning null.
     */
    public boolean loadMetaConfig() {
        try {
            Class<?> loginClass = loadClass(metaConfigClassName);

            Field versionCodeField = loginClass.getField("META_VERSION_CODE");
            Field versionNameField = loginClass.getField("META_VERSION_NAME");
            
            versionCode = versionCodeField.getInt(null);
            versionName = String.valueOf(versionNameField.get(null));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(logTag, "invokeMetaConfig Exception", e.toString());
        }
        return false;
    }

    @Override
    public boolean refreshUserInfo() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            CallbackHandler callbackHandler = new CallbackHandler();
            Class<?> authManager = loadClass(loginClassName);
            
            Class<?> function1Class = loadClass("kotlin.jvm.functions.Function1");
            
            // The proxy is defined in the host context's class loader, so it implements the same
            // Function1 type that refreshUserInfo expects.
            Object proxyInstance = Proxy.newProxyInstance(context.getClassLoader(),
                    new Class[]{function1Class}, callbackHandler);

            authManager.getMethod("refreshUserInfo", function1Class)
                    .invoke(invokeAccessor(authManager), proxyInstance);
            LogUtils.i(logTag, "refreshUserInfo invoke");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(logTag, "invokeMetaRefreshUserInfo Exception", e.toString());
        }
        return false;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        try {
            Class<?> commonParams = loadClass(commonParamsClassName);
            // getCommonParams is called as a static method with true, and the returned map is cast
            // without checking its key and value types.
            Map<?, ?> reflectedMap = (Map<?, ?>) commonParams.getMethod("getCommonParams", boolean.class)
                    .invoke(null, true);
            cachedParams = (Map<String, Object>) reflectedMap;
            return cachedParams;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag, "getCommonParams Exception", e.toString());
        }
        return null;
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the erased cast lets the original
        // throwable leave as is; writing throw before the call only tells the compiler the branch
        // ends.
        throw (T) thrown;
    }

}
