/*
 * Scans a fixed list of package names on a worker thread and records the first one the package
 * manager reports as installed, exposing the result through isFound and getMatchedPackage.
 * openPage separately starts a view intent for a fixed web page. Callers must call check first,
 * and should read the results only after the background scan has run, since found stays false and
 * matchedPackage stays null until then.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.sdk.analytics.mix.util.Logger;

final class ChannelChecker {
    private static final String[] CANDIDATES = {
            "",
            ""
    };

    private static boolean found = false;
    private static String matchedPackage;

    public static void check(final Context context) {
        if (context == null) return;

        AppExecutors.getInstance().workThread().execute(new Runnable() {
            @Override
            public void run() {
                // Candidates are tried in array order and the loop stops at the first match, so
                // earlier entries take priority.
                for (String pkg : CANDIDATES) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        Logger.log(packageInfo);
                        if (packageInfo != null) {
                            matchedPackage = pkg;
                            found = true;
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that is not installed throws NameNotFoundException, which is
                        // only logged before the scan moves on to the next candidate.
                        Logger.log(e);
                    }
                }
            }
        });
    }

    public static boolean isFound() {
        return found;
    }

    public static String getMatchedPackage() {
        return matchedPackage;
    }

    /**
     * The Activity must be non-null, because the intent is started from it.
     */
    public static void openPage(Activity activity) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("https://www.game-portal.example/apiserv/api/deliveryTest/ABTest?id=SDK"));
        activity.startActivity(intent);
    }
}
