/*
 * Spreads real-name changes to other parts of the app. postRealNameVerified sends the user id and
 * age as event 1003 through EventCenter. notifyRealNameUpdate sends a broadcast whose action is
 * the SDK package name plus a fixed suffix.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;

public final class RealNameNotifier {

    public static void postRealNameVerified(String uuid, int age){
        Bundle bundle = new Bundle();
        bundle.putString("uid", uuid);
        bundle.putInt("age", age);
        EventCenter.getInstance().send(1003, bundle);
    }

    /**
     * Broadcasts that the real name status was updated
     * */
    public static void notifyRealNameUpdate() {
        LogUtils.i("notify real name");
        String action = SdkCore.getInstance().getPackageName() + "_META_REAL_NAME_UPDATE";
        // Without an application context, the broadcast is skipped.
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(new Intent(action));
        }
    }
}
