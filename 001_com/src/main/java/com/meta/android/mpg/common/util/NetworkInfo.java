/*
 * Collects the network type, SIM operator, local IP and Wi-Fi MAC for analytics. The operator and
 * MAC readers take their context from AppInfo, so they depend on AppInfo.init having run. Before
 * that, they return an empty string.
 */
package com.meta.android.mpg.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.mix.util3.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network and operator fields of an analytics event. Every value is a String; "" when unknown.
 */
public final class NetworkInfo {

  public static String getNetworkState() {
    return NetworkUtil.getNetworkName();
  }

  private static TelephonyManager getTelephonyManager() {
    Context context = AppInfo.getInstance().getContext();
    // Returns null before AppInfo.init; the operator getters turn that null into an empty string.
    return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static String getTelOperator() {
    TelephonyManager tm = getTelephonyManager();
    return tm == null ? "" : tm.getSimOperator();
  }

  public static String getTelOperatorName() {
    TelephonyManager tm = getTelephonyManager();
    return tm == null ? "" : tm.getSimOperatorName();
  }

  /**
   * The first non-loopback address of the device, IPv4 or IPv6 as asked.
   */
  public static String getLocalIpAddress(boolean useIPv4) {
    try {
      // Walks interfaces and their addresses in the order the system lists them and returns the
      // first match, so the result depends on that order. A null interface list fails inside
      // Collections.list and is caught, giving an empty string.
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
          // The equality selects by family: useIPv4 true accepts only Inet4Address, false accepts
          // any other kind, such as IPv6.
          if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
            return address.getHostAddress();
          }
        }
      }
    } catch (Throwable e) {
      return "";
    }
    return "";
  }

  public static String getLocalMacAddress() {
    try {
      Context context = AppInfo.getInstance().getContext();
      // Before AppInfo.init the context is null; the NullPointerException from this line is caught
      // and gives an empty string.
      WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      return wifiInfo == null ? "" : wifiInfo.getMacAddress();
    } catch (Throwable e) {
      return "";
    }
  }
}
