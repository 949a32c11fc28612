package com.meta.android.mpg.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.meta.android.mpg.common.app.AppInfo;

/**
 * Device identifiers of an analytics event; "" when the system does not give them.
 */
public final class DeviceIds {

  public static String getAndroidId(Context context) {
    return AppInfo.getInstance().getDeviceId();
  }

  /**
   * Needs READ_PHONE_STATE; newer systems refuse it to apps, which gives "".
   */
  @SuppressLint({"MissingPermission", "HardwareIds"})
  public static String getImei(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return tm == null ? "" : tm.getDeviceId();
    } catch (Throwable e) {
      return "";
    }
  }

  /**
   * The OAID comes only from the phone maker's identifier service, which this SDK does not bind.
   */
  public static String getOaid() {
    return "";
  }
}
