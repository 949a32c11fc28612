package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.foundation.internal.MessageUtils;

/**
 * Starts the matched app's entry activity with a signed request built from this app's info.
 */
final class MetaAppJumper {
  
  /**
   * Same request as jump(activity, "0", null): type "0" and no extra. Returns false without a
   * matched package or when startActivity throws.
   */
  public static boolean jump(Activity activity) {

    if (ChannelChecker.isFound()) {
      Logger.log(new Object[]{"goToMetaApp"});
      final Intent intent = buildIntent(activity, "0", null);
      try {
        activity.startActivity(intent);
        return true;
      } catch (Throwable e) {
        Logger.log(new Object[]{"goToMetaApp error", e});
      }
    }
    return false;
  }

  /**
   * Starts the matched app's entry activity with the given request.
   *
   * @param type Request type, left out of the request when empty.
   * @param extra Extra data, left out of the request when empty.
   * @return Whether the activity was started.
   */
  public static boolean jump(Activity activity, String type, String extra) {
    if (ChannelChecker.isFound()) {
      Logger.log(new Object[]{"goToMetaApp", type, extra});
      final Intent intent = buildIntent(activity, type, extra);
      try {
        activity.startActivity(intent);
        return true;
      } catch (Throwable e) {
        Logger.log(new Object[]{"goToMetaApp error", e});
      }
    }
    return false;
  }

  /**
   * Builds the intent with the request parameters, their checksum and the entry activity of the matched package.
   * @param context Launch context (used to fetch the caller package name).
   * @param type Request type to put into the content URI.
   * @param extra Extra data to put into the content URI.
   * @return Ready-to-launch intent.
   */
  private static Intent buildIntent(Context context, String type, String extra) {
    final Intent intent = new Intent();
    
    // Business parameters
    int sdkVersion = VersionInfo.getVersionCode();
    intent.putExtra("_metaMsg_sdkVersion", sdkVersion);
    // The same sdkVersion, package name, appId and content go into both the extras and the
    // checksum. A value changed after compute would no longer match its signature.
    String packageName = context.getPackageName();
    intent.putExtra("_metaMsg_appPackage", packageName);
    String appId = AppInfo.getInstance().getAppId();
    intent.putExtra("_metaMsg_appKey", appId);
    String content = buildAccessUri(type, extra);
    intent.putExtra("_metaMsg_content", content);

    // Signature field
    byte[] checksum = MessageUtils.buildMessage(sdkVersion, packageName, appId, content);
    intent.putExtra("_metaMsg_checksum", checksum);
    
    // Destination component and task behavior settings
    String gameModCenterClazz = ChannelChecker.getMatchedPackage() + ".sdk.entry.MetaEntryActivity";
    // The class is the matched package plus a fixed suffix: package a.b gives
    // a.b.sdk.entry.MetaEntryActivity.
    intent.setClassName(ChannelChecker.getMatchedPackage(),
        gameModCenterClazz);
    // NEW_TASK together with MULTIPLE_TASK opens a new task on every call instead of bringing an
    // existing one forward.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    
    return intent;
  }
  
  /**
   * Builds the request URI MetaApp://sendReq with appKey and, when not empty, type and extra.
   * @param type Request type.
   * @param extra Extra data.
   * @return The request URI as a string.
   */
  private static String buildAccessUri(final String type, final String extra) {
    Uri.Builder builder = new Uri.Builder();
    builder.scheme("MetaApp");
    builder.authority("sendReq");
    builder.appendQueryParameter("appKey", AppInfo.getInstance().getAppId());
    if (!TextUtils.isEmpty(type)) {
      builder.appendQueryParameter("type", type);
    }
    if (!TextUtils.isEmpty(extra)) {
      builder.appendQueryParameter("extra", extra);
    }
    Logger.log(new Object[]{"createAccessUri", builder.toString()});
    return builder.toString();
  }
}
