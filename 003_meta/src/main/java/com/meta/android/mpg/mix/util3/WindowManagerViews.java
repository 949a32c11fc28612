/*
 * Uses reflection on the platform's hidden window manager singleton to read its internal mViews
 * list of views added as windows in this process. The static block picks the class and the
 * singleton field name by API level. getViews reads the singleton and then its list, returning
 * null if any reflection step fails.
 */
package com.meta.android.mpg.mix.util3;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class WindowManagerViews {

    private static Class<?> windowManagerClass;
    private static String windowManagerFieldName;

    static {
        try {
            String windowManagerClassName = Build.VERSION.SDK_INT >= 17 ? "android.view.WindowManagerGlobal" : "android.view.WindowManagerImpl";
            // A missing class aborts static initialization with a RuntimeException, so every later
            // use of this class fails.
            windowManagerClass = Class.forName(windowManagerClassName);
            resolveFieldName();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    @SuppressWarnings("unchecked")
    @Nullable
    public static ArrayList<View> getViews() {
        ArrayList<View> mViews = null;
        try {
            // 1. 反射获取类中的属性的描述
            Field viewField = windowManagerClass.getDeclaredField("mViews");
            // The singleton field is static, so it is read with get(null), without an instance.
            Field windowManagerField = windowManagerClass.getDeclaredField(windowManagerFieldName);

            // 2. 设置属性可以反射
            viewField.setAccessible(true);
            windowManagerField.setAccessible(true);

            // 3. 反射去获取值
            mViews = (ArrayList<View>) viewField.get(windowManagerField.get(null));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mViews;
    }


    private static void resolveFieldName() {
        if (Build.VERSION.SDK_INT >= 17) {
            windowManagerFieldName = "sDefaultWindowManager";
        } else if (Build.VERSION.SDK_INT >= 13) {
            windowManagerFieldName = "sWindowManager";
        } else {
            windowManagerFieldName = "mWindowManager";
        }
    }
}
