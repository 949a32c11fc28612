/*
 * Caches the device's last known coordinates and city in static fields, filling them on a worker
 * thread from the most accurate enabled provider and then reverse geocoding. Getters return the
 * cached value at once. An early call therefore usually returns null, and each call made while the
 * value is missing schedules another lookup.
 */
package com.meta.android.mpg.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationUtils {

  private static final String TAG = "";
  private static Double longitude;//经度
  private static Double latitude;//纬度

  private static String city;//所在城市

  public static String getLongitude(Context context) {
    if (longitude == null) {
      requestLocation(context);
    }
    // The result is the number's decimal text, or null until a background lookup has stored a
    // location.
    return longitude == null ? null : longitude.toString();
  }

  public static String getLatitude(Context context) {
    if (longitude == null) {
      requestLocation(context);
    }
    return latitude == null ? null : latitude.toString();
  }

  public static String getCity(Context context) {
    if (context == null) {
      return "";
    }
    if (TextUtils.isEmpty(city)) {
      requestLocation(context);
    }
    // Null until geocoding has succeeded; only a null context yields an empty string.
    return city;
  }

  @SuppressLint("MissingPermission")
  private static void requestLocation(final Context context) {
    AppExecutors.getInstance().workThread().execute(new Runnable() {
      @Override
      public void run() {
        try {
          LocationManager locationManager =
              (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
          if (locationManager == null) {
            return;
          }
          // Only enabled providers are listed; a missing location permission throws and is caught
          // below.
          List<String> providers = locationManager.getProviders(true);
          Location bestLocation = null;
          for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
              continue;
            }
            // A smaller accuracy value is a tighter radius, so a 12 m fix replaces a 50 m one.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
              bestLocation = location;
            }
          }
          if (bestLocation != null) {
            LocationUtils.longitude = bestLocation.getLongitude();
            LocationUtils.latitude = bestLocation.getLatitude();
            // Geocoding runs on the same worker thread, after both coordinates are stored.
            LocationUtils.reverseGeocode();
          }
        } catch (Throwable e) {
          e.printStackTrace();
          Logger.log(TAG, e.toString());
        }
      }
    });
  }


  private static void reverseGeocode() {
    Context context = AppInfo.getInstance().getContext();
    if (context == null) {
      return;
    }
    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    try {
      // Asks for one result; an empty list leaves the cached city unchanged.
      List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
      if (!address.isEmpty()) {
        city = address.get(0).getLocality();
        Logger.log(TAG, city);
      }
    } catch (IOException e) {
      Logger.log(TAG, e.toString());
      e.printStackTrace();
    }
  }
}
