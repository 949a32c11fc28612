/*
 * Classifies the current connection as none, Wi-Fi or a mobile generation from
 * ConnectivityManager's NetworkInfo, maps that code to a short name, and separately reports
 * whether the active network is connected. getNetworkName depends on getNetworkType, and a missing
 * service, a missing network or an exception gives the no-network answer in all three methods.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtil {

    /**
     * Codes returned by getNetworkType; getNetworkName maps every other value, including NONE, to
     * "unknown".
     */
    private static final int NETWORK_TYPE_NONE = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_2G = 2;
    private static final int NETWORK_TYPE_3G = 3;
    private static final int NETWORK_TYPE_4G = 4;
    private static final int NETWORK_TYPE_5G = 5;

    public static int getNetworkType() {
        int networkType = NETWORK_TYPE_NONE;

        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each early return from here on keeps NETWORK_TYPE_NONE.
            if (cm == null) {
                return networkType;
            }
            NetworkInfo retInfo = cm.getActiveNetworkInfo();
            if (retInfo == null) {
                return networkType;
            }
            if (!retInfo.isAvailable()) {
                return networkType;
            } else {
                // Wi-Fi is checked before mobile, so a Wi-Fi link that is CONNECTED or still
                // CONNECTING wins even when the active network is mobile.
                final NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    NetworkInfo.State state = wifiInfo.getState();
                    if (state != null) {
                        if (state == NetworkInfo.State.CONNECTED) {
                            networkType = NETWORK_TYPE_WIFI;
                            return networkType;
                        } else if (state == NetworkInfo.State.CONNECTING) {
                            networkType = NETWORK_TYPE_WIFI;
                            return networkType;
                        }
                    }
                }

                final NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Reached only when Wi-Fi info is absent or in another state; without mobile
                // network info the result stays NONE.
                if (mobileInfo == null) {
                    return networkType;
                }
                NetworkInfo.State state = mobileInfo.getState();
                if (state == null) {
                    return networkType;
                }
                // A mobile state other than CONNECTED or CONNECTING leaves NONE.
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The subtype is read from the active network, not from mobileInfo.
                    int sub = retInfo.getSubtype();
                    switch (sub) {
                        // Subtypes are grouped by generation: 1xRTT, CDMA, EDGE, GPRS and iDEN are
                        // 2G; EVDO 0/A/B, UMTS, HSDPA, HSUPA, HSPA, HSPA+ and eHRPD are 3G; LTE is
                        // 4G; NR is 5G.
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = NETWORK_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkType = NETWORK_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = NETWORK_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = NETWORK_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = NETWORK_TYPE_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            networkType = NETWORK_TYPE_5G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = NETWORK_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = NETWORK_TYPE_3G;
                            break;
                        // Any unlisted subtype, including unknown, reports NONE rather than a
                        // guessed generation.
                        default:
                            networkType = NETWORK_TYPE_NONE;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the network-state permission is
            // absent, is logged and reports NONE.
            LogUtils.w("NetworkUtil", "getNetworkState", e);
            return networkType;
        }
        return networkType;
    }

    public static String getNetworkName() {
        String networkName;
        // For example, an LTE subtype gives 4 and then "4g"; a failed lookup gives 0 and
        // "unknown".
        switch (getNetworkType()) {
            case NETWORK_TYPE_2G:
                networkName = "2g";
                break;
            case NETWORK_TYPE_3G:
                networkName = "3g";
                break;
            case NETWORK_TYPE_4G:
                networkName = "4g";
                break;
            case NETWORK_TYPE_5G:
                networkName = "5g";
                break;
            case NETWORK_TYPE_WIFI:
                networkName = "wifi";
                break;

            default:
                networkName = "unknown";
                break;
        }

        return networkName;
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            // Requires both isConnected() and a CONNECTED state; a network that is only CONNECTING
            // gives false.
            if (!activeNetworkInfo.isConnected()) {
                return false;
            }
            if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.w("NetworkUtil", "isNetworkAvailable", e);
            return false;
        }
        return false;
    }
}
