/*
 * Answers two package queries through PackageManager: whether a package is installed, and whether
 * one of its signing certificates appears in a list of hex strings. A null argument gives false,
 * as does a package that is not found.
 */
package com.meta.android.mpg.mix.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.List;

public final class PackageUtils {

    private PackageUtils() {
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // Flags of 0 ask only for basic info; reaching the next line is itself the proof that
            // the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when one of the package's signing certificates, hex-encoded, is in the list.
     */
    @SuppressWarnings("deprecation")
    public static boolean matchesSignature(Context context, String packageName, List<String> hexSignatures) {
        if (context == null || hexSignatures == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // toCharsString gives lowercase hex of the certificate bytes, and contains
                // compares with equals, so the list entries must match that exact form.
                if (hexSignatures.contains(signature.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Reached when none of the certificates is in the list.
        return false;
    }
}
