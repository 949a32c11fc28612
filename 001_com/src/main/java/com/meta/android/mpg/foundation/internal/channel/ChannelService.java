/*
 * Declares the channel operations: initialising with a Context, querying the install and location
 * flags and the channel name, and opening pages or launching from an Activity.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;

public interface ChannelService {

    void init(Context context);

    boolean isInstalled();

    boolean isInCacheDir();

    boolean isXyxChannel();

    String getChannel();

    void openPage(Activity activity);

    boolean launchMetaApp(Activity activity);

    boolean launchMetaApp(Activity activity, String type, String extra);
}
