/*
 * Reports whether a file path points to an APK the package manager can parse, by asking for its
 * archive info and treating any non-null result as usable.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApkUtil {

  /**
   * 判断apk包是否可用
   *
   * @param archiveFilePath APK文件的路径。如：/sdcard/download/XX.apk
   */
  public static boolean isApkArchive(Context context, String archiveFilePath) {
    boolean result = false;
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo info = null;
      Log.e("archiveFilePath", archiveFilePath);
      // A missing or unparsable file gives null here, which leaves result false; any thrown
      // exception also ends in false.
      info = pm.getPackageArchiveInfo(archiveFilePath,
          PackageManager.GET_ACTIVITIES);
      if (info != null) {
        result = true;
      }
    } catch (Exception e) {
      return false;
    }
    return result;
  }
}
