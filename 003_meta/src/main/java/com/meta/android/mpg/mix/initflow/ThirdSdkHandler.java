package com.meta.android.mpg.mix.initflow;

import android.content.Context;

import com.meta.android.mpg.mix.env.AppEnv;
import com.meta.android.mpg.mix.thirdsdk.MetaSdkInitializer;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.url.SdkConfig;

public class ThirdSdkHandler extends InitHandler {


    /**
     * Uses the app id from AppEnv, the fixed channel "game", and logging off.
     */
    private void initSdk(Context context) {
        SdkConfig sdkConfig = new SdkConfig.Builder(AppEnv.getInstance().getAppId())
                .setGameChannel("game")
                .setLogEnabled(false).build();
        MetaSdkInitializer.getInstance().init(context, sdkConfig);
    }

    @Override
    public void handle(InitContext context) {
        LogUtils.i("run ThirdSdkHandler");

        initSdk(context.context);
        // The SDK init result is not awaited or checked. The chain continues as soon as init
        // returns.
        passToNext(context);
    }
}
