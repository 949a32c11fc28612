/*
 * Init step that calls MetaOpenSdk.init inside handle and continues the chain as soon as that call
 * returns; it never stops the flow itself.
 */
package com.meta.android.mpg.mix.initflow;

import android.content.Context;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.api.MetaOpenSdk;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.sdk.open.model.InitParams;

public class ThirdSdkHandler extends InitHandler {


    /**
     * Uses the app id from SdkCore, the fixed channel "game", and logging off.
     */
    private void initSdk(Context context) {
        // The app id is read again on each run.
        InitParams sdkConfig = new InitParams.Builder(SdkCore.getInstance().getAppId())
                .setSource("game")
                .setDebug(false).build();
        MetaOpenSdk.getInstance().init(context, sdkConfig);
    }

    @Override
    public void handle(InitContext context) {
        LogUtils.i("run ThirdSdkHandler");

        // Takes the Android Context held in the InitContext.
        initSdk(context.context);
        passToNext(context);
    }
}
