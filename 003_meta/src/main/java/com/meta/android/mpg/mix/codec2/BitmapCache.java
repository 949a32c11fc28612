/*
 * Decodes base64-encoded images into Bitmaps and keeps them in a process-wide LRU cache keyed by
 * the base64 string itself. The cache is created lazily on the first call. Its capacity, in
 * kilobytes, is one eighth of the VM's maximum heap, and each entry is weighed by its pixel byte
 * count in kilobytes.
 */
package com.meta.android.mpg.mix.codec2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapCache {

    private static LruCache<String, Bitmap> cache;
    private static int maxCacheSize = 0;

    public static Bitmap loadBase64Bitmap(String base64) {
        if (maxCacheSize == 0) {
            // The heap limit is converted to kilobytes and then divided by eight. For example, a
            // 256 MB heap gives 262144 KB, so the budget is 32768 KB.
            maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        }

        if (cache == null) {
            cache = new LruCache<String, Bitmap>(maxCacheSize) {
                @Override
                protected int sizeOf(String s, Bitmap value) {
                    // This must return kilobytes so that entries use the same unit as the capacity
                    // computed above.
                    return value.getByteCount() / 1024;
                }
            };
        }

        Bitmap bitmap = null;
        Bitmap bitmap1 = null;
        InputStream inputStream = null;
        try {
            bitmap = cache.get(base64);
            if (bitmap == null) {
                byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);

                BitmapFactory.Options options = new BitmapFactory.Options();
                byte[] bytes = new byte[1024 * 1024 * 5];
                options.inTempStorage = bytes;

                inputStream = new ByteArrayInputStream(decodedBytes);
                bitmap1 = BitmapFactory.decodeStream(inputStream, null, options);
                SoftReference softReference = new SoftReference(bitmap1);

                bitmap = (Bitmap) softReference.get();
                softReference.clear();
                // If decoding yields null, LruCache rejects the null value by throwing. The catch
                // below then handles it, and the method returns null.
                cache.put(base64, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // A garbage collection is requested on every call, whether the image came from the
                // cache or was decoded.
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
