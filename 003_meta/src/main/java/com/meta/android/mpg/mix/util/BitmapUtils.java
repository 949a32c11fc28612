/*
 * Saves a bitmap as a PNG file at a path.
 */
package com.meta.android.mpg.mix.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Writes the bitmap to the given path as a PNG.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) throws IOException {
        // Opening the file happens before the try, so a bad path throws IOException and leaves
        // nothing to close.
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
