/*
 * Builds timestamped file paths for screenshots and recordings inside a cache subfolder, creating
 * the folder but not the file itself.
 */
package com.meta.android.mpg.mix.media;

import com.meta.android.mpg.mix.util3.AppContext;

import java.io.File;

public class MediaPaths {

    public static String getScreenshotPath() {
        // The name carries the current millisecond, so two calls within the same millisecond get
        // the same path.
        long now = System.currentTimeMillis();
        return buildPath("Pictures", "screenshot_" + now + ".png");
    }

    public static String getRecordPath() {
        long now = System.currentTimeMillis();
        return buildPath("record", "record_" + now + ".mp4");
    }

    private static String buildPath(String subDir, String fileName) {
        File baseDir = getBaseDir();
        File targetDir = new File(baseDir, subDir);
        // Creates any missing parent folders; an existing folder is reused as it is.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return targetDir.getAbsolutePath() + File.separator + fileName;
    }

    // Prefers the external cache directory, falling back to the internal one.
    private static File getBaseDir() {
        File externalCache = AppContext.get().getExternalCacheDir();

        // getExternalCacheDir returns null when shared storage is not available.
        if (externalCache != null) {
            return externalCache;
        }

        return AppContext.get().getCacheDir();
    }


}
