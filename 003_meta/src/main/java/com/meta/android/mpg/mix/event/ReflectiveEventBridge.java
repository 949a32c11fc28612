/*
 * Sends events through classes that ReflectiveLoader.loadClass loads by name at run time.
 * createEvent builds an entry object with a constructor chosen by the host SDK's version code.
 * sendEvent passes that entry to a static kind method, puts the data map on the returned object
 * and invokes send on the result. Loaded classes, the constructor and the methods are kept in
 * fields after the first lookup. sendEvent reads entryClass to look up kind, so createEvent must
 * have run first.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.mix.metabox.ReflectiveLoader;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.StringHelper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class ReflectiveEventBridge extends ReflectiveLoader {

    /**
     * Created lazily; the double-checked lock in getInstance guards its creation.
     */
    private static ReflectiveEventBridge instance;

    private Class<?> entryClass;
    private Constructor entryConstructor;
    private Class eventClass;
    private Class<?> senderClass;
    private Method kindMethod;
    private Method putMethod;
    private Method sendMethod;

    static {
        StringHelper.decode("");
    }

    /**
     * The three class names are worked out once, at class initialisation, through
     * StringHelper.decode.
     */
    public static final String ENTRY_CLASS_NAME = StringHelper.decode("");
    public static final String EVENT_CLASS_NAME = StringHelper.decode("");
    public static final String SENDER_CLASS_NAME = StringHelper.decode("");


    public static ReflectiveEventBridge getInstance() {
        if (instance == null) {
            synchronized (ReflectiveEventBridge.class) {
                if (instance == null) {
                    instance = new ReflectiveEventBridge();
                }
            }
        }
        return instance;
    }

    public Object createEvent(String kind, String id) {
        Object result = null;
        try {
            if (entryClass == null) {
                entryClass = loadClass(ENTRY_CLASS_NAME);
            }
            // If the class can't be loaded, null is returned without an exception.
            if (entryClass == null) {
                return null;
            }
            int versionCode = SdkManager.getApi().getVersionCode();
            // Version codes from 2470000 up to but not including 3000000 use the three-argument
            // constructor with false last: 2500000 takes this path, while 2469999 and 3000000 take
            // the two-argument one.
            if (versionCode < 3000000 && versionCode >= 2470000) {
                // The constructor is cached on first use, so the branch taken then decides which
                // constructor later calls use.
                if (entryConstructor == null) {
                    entryConstructor = entryClass.getDeclaredConstructor(new Class[]{String.class, String.class, Boolean.TYPE});
                }
                result = entryConstructor.newInstance(new Object[]{kind, id, Boolean.valueOf(false)});
            } else {
                if (entryConstructor == null) {
                    entryConstructor = entryClass.getDeclaredConstructor(new Class[]{String.class, String.class});
                    LogUtils.i("event constructor ---- get");
                }
                result = entryConstructor.newInstance(new Object[]{kind, id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void sendEvent(Object event, Map<String, Object> map) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Both classes are loaded again if either one is missing.
        if (eventClass == null || senderClass == null) {
            eventClass = loadClass(EVENT_CLASS_NAME);
            senderClass = loadClass(SENDER_CLASS_NAME);
            LogUtils.i("", entryClass != null, eventClass != null);

        }

        // If either class can't be loaded, the method returns without sending and without
        // throwing.
        if (eventClass != null && senderClass != null) {
            if (kindMethod == null || putMethod == null && sendMethod == null) {
                LogUtils.i("medhod === get", kindMethod, putMethod, sendMethod);
                kindMethod = eventClass.getDeclaredMethod("kind", entryClass);
                putMethod = senderClass.getDeclaredMethod("put", Map.class);
                sendMethod = senderClass.getDeclaredMethod("send");
                // setAccessible lets the declared methods be invoked even when they are not
                // public.
                AccessibleObject.setAccessible(new AccessibleObject[]{putMethod, sendMethod, kindMethod}, true);
            }

            // kind is invoked with a null receiver, so it must be static; its result is the object
            // the data map is put on.
            Object senderObject = kindMethod.invoke(null, event);
            Object contentMethod = putMethod.invoke(senderObject, map);
            // send is called on the object that put returned; an exception it throws reaches the
            // caller wrapped in InvocationTargetException, which DirectEventSender treats as a
            // failed send.
            sendMethod.invoke(contentMethod);
        }
    }
}
