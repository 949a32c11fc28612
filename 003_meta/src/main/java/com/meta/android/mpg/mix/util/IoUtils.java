/*
 * Closes any number of resources, skipping nulls and swallowing every exception so that one
 * failure doesn't stop the rest.
 */
package com.meta.android.mpg.mix.util;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
