/*
 * File-system helpers: one makes sure a file's parent directory exists, and the other deletes a
 * tree depth-first while a filter chooses which plain files are removed.
 */
package com.meta.android.mpg.mix.file;

import com.meta.android.mpg.mix.filter.FileChecker;
import com.meta.android.mpg.mix.util3.AppLog;

import java.io.File;

public class FileUtils {

    private static final FileChecker acceptAll = f -> true;

    /**
     * Ensures the parent directory of {@code which} exists, creating it if necessary.
     */
    public static boolean createParentDirs(File which) {
        // An existing file counts as success without its parent being checked.
        if (which.exists()) return true;
        File parent = which.getParentFile();
        if (parent.exists()) {
            return true;
        }
        // mkdirs also creates any missing ancestors; when it returns false, the file path is
        // logged and false is returned.
        if (!parent.mkdirs()) {
            AppLog.w("<h4xd6d> preWrite failed %s", which);
            return false;
        }
        return true;
    }

    public static boolean deleteRecursive(File file) {
        return deleteRecursive(file, acceptAll);
    }

    /**
     * Null or missing input returns true, and files that the filter rejects are left in place but
     * still count as success.
     */
    public static boolean deleteRecursive(File purgeDir, FileChecker deletionFilter) {
        if (purgeDir == null || purgeDir.exists() == false) return true;
        if (purgeDir.isDirectory() == true) {
            boolean result = true;
            String[] files = purgeDir.list();
            if (files != null) {

                for (String file : files) {
                    // The recursive call comes before && so that it runs for every child, even
                    // after an earlier child has failed.
                    result = deleteRecursive(new File(purgeDir, file), deletionFilter) && result;
                }
            }
            // The directory is listed again and deleted only if it is now empty, so a directory
            // that still holds filter-rejected files is kept while result can stay true.
            String[] remains = purgeDir.list();
            if (remains == null || remains.length == 0) {
                return result && purgeDir.delete();
            }
            return result;
        } else if (purgeDir.isFile() == true) {
            boolean matched = deletionFilter.accept(purgeDir);
            if (matched) {
                return purgeDir.delete();
            }
            return true;
        } else {
            // Anything that exists but is neither a file nor a directory is reported as a failure.
            return false;
        }
    }
}
