/*
 * Builds and sends host-side analytics events by reflection, resolving classes through the host
 * context's class loader. newEvent creates an Event instance, choosing the constructor by host
 * version. sendEvent passes that instance through Analytics.kind, then put on the returned
 * builder, then send. Looked-up classes and methods are kept in fields after the first success.
 * newEvent must run before the first sendEvent, because kind is looked up with eventClass as its
 * parameter type.
 */
package com.meta.android.sdk.analytics.mix.dispatch;

import android.content.Context;

import com.meta.android.sdk.analytics.mix.context.ContextProvider;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * 反射调用桥接类.
 */
public final class ReflectBridge {

    public Class<?> eventClass;
    public Class<?> toggleControlClass;
    public Class<?> builderClass;
    public Class analyticsClass;
    public Method putMethod;
    public Method sendMethod;
    public Constructor eventConstructor;
    public Method kindMethod;

    /**
     * Created lazily in getInstance, under a lock on the class.
     */
    public static ReflectBridge instance;

    public ReflectBridge() {
    }

    public static ReflectBridge getInstance() {
        if (instance == null) {
            synchronized (ReflectBridge.class) {
                if (instance == null) {
                    instance = new ReflectBridge();
                }
            }
        }
        return instance;
    }

    public Object newEvent(String kind, String desc) {
        Object event = null;
        try {
            if (eventClass == null) {
                eventClass = loadClass("com.meta.analytics.Event");
            }
            // Hosts reporting 3000000 or more take a (String, String) constructor; older ones take
            // (String, String, boolean) with false. Outside a channel directory the version is
            // 9999999, so the first branch runs.
            if (ContextProvider.getInstance().getMetaVersion() >= 3000000) {
                this.eventConstructor = eventClass.getDeclaredConstructor(
                        String.class, String.class);
                event = eventConstructor.newInstance(kind, desc);
                return event;
            } else {
                this.eventConstructor = eventClass.getDeclaredConstructor(
                        String.class, String.class,
                        boolean.class);
                event = eventConstructor.newInstance(kind, desc, false);
                return event;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return event;
        }
    }

    public void sendEvent(Object event, Map<String, Object> extra)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // The lookup is redone whenever either class or kindMethod is still null, for example when
        // no context was available earlier or a method lookup failed.
        if (analyticsClass == null || builderClass == null || kindMethod == null) {
            analyticsClass = loadClass("com.meta.analytics.Analytics");
            builderClass = loadClass("com.meta.analytics.Analytics$Builder");
            putMethod = builderClass.getDeclaredMethod("put", Map.class);
            sendMethod = builderClass.getDeclaredMethod("send");
            kindMethod = analyticsClass.getDeclaredMethod("kind", eventClass);
            AccessibleObject.setAccessible(new AccessibleObject[]{putMethod, sendMethod, kindMethod}, true);
            Logger.logError(new Object[]{"init reflect api, Event=%s, Analytics=%s, ToggleControl=%s", eventClass, analyticsClass, toggleControlClass});


        }
        // put is invoked on the builder returned by kind, and send on whatever put returns, so
        // each reflected call feeds the next. Exceptions here reach the caller, where DirectSender
        // and EventCache catch them.
        Object builder = kindMethod.invoke(null, event);
        Object results = putMethod.invoke(builder, extra);
        sendMethod.invoke(results);

    }

    @SneakyThrows
    public final Class<?> loadClass(String cls) {
        Context context = ContextProvider.getInstance().getHostContext();
        if (context == null) {
            return null;
        }
        return Class.forName(cls, false, context.getClassLoader());
    }
}
