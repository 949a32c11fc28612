/*
 * Lists the required libraries that cannot be found by trying to load each library's candidate
 * class names; a library counts as present if any one of its names loads. Returns an empty string
 * when every library is found; otherwise returns a fixed prefix followed by each missing library's
 * name, each preceded by a space.
 */
package com.meta.android.mpg.initialize.internal.check;

public class DependencyChecker {

    public static String getMissingLibraries() {
        StringBuilder sb = new StringBuilder();
        DependencyLibrary[] libraries = DependencyLibrary.values();
        for (DependencyLibrary library : libraries) {
            if (!hasAnyClass(library.getClazz())) {
                if (sb.length() == 0) {
                    sb.append("缺少以下依赖库:");
                }
                sb.append(" ").append(library.getLibraryName());
            }
        }
        return sb.toString();
    }

    /**
     * A null name array counts as missing.
     */
    private static boolean hasAnyClass(String[] classString) {
        if (classString != null) {
            for (String clazz : classString) {
                if (isClassPresent(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
