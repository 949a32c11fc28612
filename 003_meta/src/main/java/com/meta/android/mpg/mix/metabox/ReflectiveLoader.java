/*
 * Base for reflective helpers that load classes through the class loader of the context found by
 * the bridge. Loading yields null outside the sandbox, and load failures are rethrown unchecked.
 */
package com.meta.android.mpg.mix.metabox;

import android.content.Context;

/**
 * 反射基础类，提供按上下文 ClassLoader 加载类的能力。
 */
public class ReflectiveLoader {

    protected Class<?> loadClass(String className) {
        try {
            Context context = SdkManager.getApi().getContext();
            if (context == null) {
                return null;
            }
            return Class.forName(className, false, context.getClassLoader());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
