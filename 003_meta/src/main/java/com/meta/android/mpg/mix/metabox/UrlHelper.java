/*
 * Wraps two static methods, exchange and check, of a class loaded through ReflectiveLoader,
 * caching the class and each Method on the singleton after the first lookup. Every exception,
 * including a load failure rethrown by loadClass, is logged and mapped to null or false.
 */
package com.meta.android.mpg.mix.metabox;

import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.util3.StringHelper;

import java.lang.reflect.Method;

/**
 * 处理 URL 的类
 */
public class UrlHelper extends ReflectiveLoader {

    private static final String targetClassName =
            StringHelper.decode("");

    private Class<?> targetClass;
    private Method exchangeMethod;
    private Method checkMethod;

    private static class Holder {
        private static final UrlHelper INSTANCE = new UrlHelper();
    }

    public static UrlHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 对传入的 url 转换
     * @param url 传入的 url
     * @return 转换之后的 url，如果转换异常或无结果会返回 null
     */
    public String exchange(String url) {
        try {
            // loadClass returns null without a context, so the class stays unset and the lookup is
            // retried on the next call.
            if (targetClass == null) {
                targetClass = loadClass(targetClassName);
            }
            if (targetClass != null && exchangeMethod == null) {
                exchangeMethod = targetClass.getDeclaredMethod("exchange", String.class);
                // getDeclaredMethod may find a non-public method, so access is opened before
                // invoking.
                exchangeMethod.setAccessible(true);
            }
            // 这里通过反射拿到 exchange 方法进行传入的 url 转换
            if (exchangeMethod != null) {
                // The null receiver means exchange is invoked as a static method.
                Object result = exchangeMethod.invoke(null, url);
                return result != null ? result.toString() : null;
            }
        } catch (Exception ex) {
            AppLog.logException(ex, "exchange reflect exception.");
        }
        return null;
    }

    /**
     * 检查 url
     * @param url 传入的 url
     * @return true 检查过程未发生异常，false 反射调用发生异常
     */
    public boolean checkUrl(String url) {
        try {
            if (targetClass == null) {
                targetClass = loadClass(targetClassName);
            }
            if (targetClass != null && checkMethod == null) {
                checkMethod = targetClass.getDeclaredMethod("check", String.class);
                checkMethod.setAccessible(true);
            }
            // 这里通过反射拿到 check 方法进行 url 检查
            if (checkMethod != null) {
                checkMethod.invoke(null, url);
            }
            // Also reached when the class could not be loaded and nothing was invoked, so true
            // does not prove that a check ran.
            return true;
        } catch (Exception ex) {
            AppLog.logException(ex, "checkUrl reflect exception.");
        }
        return false;
    }
}
