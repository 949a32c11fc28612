package com.meta.android.mpg.mix.devicecheck;

import android.os.Build;

import java.io.File;

/**
 * Detects the LDPlayer (雷电) Android emulator.
 * <p>
 * Signals checked:
 * <ul>
 *   <li>MANUFACTURER "samsung" + MODEL with SM- prefix + HARDWARE "generic"</li>
 *   <li>LDPlayer-specific files in /system/lib/ and /system/bin/</li>
 *   <li>SystemProperties ro.hardware.egl = "swiftshader" on generic or vbox86 hardware</li>
 * </ul>
 */
public final class LdPlayerDetector {

  /**
   * Detect whether the current device is LDPlayer emulator.
   * <p>
   * Uses multiple heuristic indicators:
   * <ol>
   *   <li>MANUFACTURER "samsung" with a MODEL starting with "SM-" and HARDWARE "generic"</li>
   *   <li>LDPlayer system files in /system/lib/ and /system/bin/</li>
   *   <li>SystemProperties ro.hardware.egl = "swiftshader" with HARDWARE "generic" or "vbox86"</li>
   * </ol>
   *
   * @return true if LDPlayer is detected
   */
  public static boolean isLdPlayer() {
    // Any exception, including a failed reflective lookup of SystemProperties, ends the check and
    // reports not LDPlayer.
    try {
      // Points are 2 for the Samsung signal, 3 for an LD file and 2 for swiftshader, so the total
      // runs from 0 to 7.
      int suspicionScore = 0;

      // ===== Check 1: MANUFACTURER claims Samsung on generic hardware =====
      boolean manufacturerFaked = "samsung".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL != null
          && Build.MODEL.startsWith("SM-")
          && "generic".equalsIgnoreCase(Build.HARDWARE);

      LogHelper.info(new Object[]{"EmulatorDetector", "LDPlayer check - MANUFACTURER=" + Build.MANUFACTURER
          + ", MODEL=" + Build.MODEL
          + ", HARDWARE=" + Build.HARDWARE
          + ", fakeSamsung=" + manufacturerFaked});

      if (manufacturerFaked) {
        suspicionScore += 2;
      }

      // ===== Check 2: LDPlayer-specific files =====
      String[] ldFiles = {
          "/system/lib/libldutils.so",
          "/system/lib/libldinput.so",
          "/system/bin/ldinit",
          "/system/bin/ldmountsf"
      };

      // The loop stops at the first file found, so files add 3 points at most once.
      boolean foundLdFile = false;
      for (String filePath : ldFiles) {
        File ldFile = new File(filePath);
        if (ldFile.exists()) {
          foundLdFile = true;
          LogHelper.debug(new Object[]{"EmulatorDetector", "LDPlayer check - found LD file: " + filePath});
          suspicionScore += 3;
          break;
        }
      }

      if (!foundLdFile) {
        LogHelper.info(new Object[]{"EmulatorDetector", "LDPlayer check - no LD files found"});
      }

      // ===== Check 3: SystemProperties ro.hardware.egl = swiftshader =====
      String egl = (String) Class.forName("android.os.SystemProperties")
          .getMethod("get", String.class)
          .invoke(null, "ro.hardware.egl");

      LogHelper.info(new Object[]{"EmulatorDetector", "LDPlayer check - ro.hardware.egl=" + egl});

      // Comparing from the literal side also gives false when egl is null.
      boolean isSwiftShader = "swiftshader".equals(egl);

      // Combine: swiftshader EGL on generic or vbox86 hardware
      if (isSwiftShader) {
        if ("generic".equalsIgnoreCase(Build.HARDWARE)
            || "vbox86".equalsIgnoreCase(Build.HARDWARE)) {
          // Swiftshader on any other hardware adds nothing.
          suspicionScore += 2;
        }
      }

      // Require at least 2 suspicion points to flag as LDPlayer
      boolean isLDPlayer = suspicionScore >= 2;

      LogHelper.info(new Object[]{"EmulatorDetector", "LDPlayer check - suspicionScore=" + suspicionScore
          + ", isLDPlayer=" + isLDPlayer});

      return isLDPlayer;
    } catch (Exception e) {
      LogHelper.error(new Object[]{"isLDPlayer", e});
      return false;
    }
  }
}
