package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;

public interface ChannelService {

    void check(Context context);

    boolean isInstalled();

    boolean isInCacheDir();

    boolean isResolved();

    String getChannel();

    void openPage(Activity activity);

    boolean checkPage(Activity activity);

    boolean openUrl(Activity activity, String type, String url);
}
