/*
 * Provides two file helpers. prepareWrite makes sure a target's parent directory exists before the
 * target is written. delete removes a file or a directory tree, optionally keeping files that a
 * FileMatcher rejects. The one-argument delete passes ALWAYS, so every file in the tree is
 * removed.
 */
package com.meta.android.mpg.mix.file;

import com.meta.android.mpg.mix.devicecheck.AppLog;
import com.meta.android.mpg.mix.function.FileMatcher;
import com.meta.android.mpg.mix.function.PathPredicate;
import com.meta.android.mpg.mix.function.VoidCallback;

import java.io.File;

public class FileUtils {
    private static final FileMatcher ALWAYS = new FileMatcher() {
        @Override
        public boolean matches(File file) {
            return true;
        }
    };

    static {
        VoidCallback noOp = f -> {};
        PathPredicate alwaysTrue = (file, other) -> true;
    }

    /**
     * Returns true when the target exists, or its parent exists, or the parent could be created.
     * Only a failed mkdirs logs a warning and returns false. The target file itself is never
     * created here.
     */
    public static boolean prepareWrite(File filtTarget) {
        if (filtTarget.exists()) {
            return true;
        }
        File parentDir = filtTarget.getParentFile();
        if (parentDir.exists()) {
            return true;
        }
        if (!parentDir.mkdirs()) {
            AppLog.warn("<h4xd6d> preWrite failed %s", filtTarget);
            return false;
        }
        return true;
    }

    public static boolean delete(File file) {
        return delete(file, ALWAYS);
    }
    // Recursively deletes matching files; a directory is removed only once it is empty
    public static boolean delete(File file, FileMatcher fileMatcher) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean ret = true;
        if (file.isDirectory()) {
            String[] subFiles = file.list();
            if (subFiles != null) {
                for (String subFile : subFiles) {
                    // Every child is attempted, even after one has failed.
                    ret = delete(new File(file, subFile), fileMatcher) && ret;
                }
            }
            // The directory is listed again after the loop because files the matcher rejected stay
            // behind. In that case the directory is kept, and the result can still be true.
            String[] remains = file.list();
            if (remains == null || remains.length == 0) {
                // If any child failed, ret is already false, and short-circuiting skips the
                // directory delete.
                ret = ret && file.delete();
            }
        } else if (file.isFile()) {
            if (fileMatcher.matches(file)) {
                ret = file.delete();
            }
        } else {
            // Something that exists but is neither a regular file nor a directory counts as a
            // failure.
            ret = false;
        }
        return ret;
    }

}
