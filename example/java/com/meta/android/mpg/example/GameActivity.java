package com.meta.android.mpg.example;

import android.app.Activity;
import android.os.Bundle;

import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.init.SdkProvider;

/**
 * A game's activity: it initialises the SDK with its app key through both starts, MetaApi and
 * SdkProvider, as a game does, and prints the answers.
 */
public class GameActivity extends Activity {

    public static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("SDK version: " + MetaApi.getApiVersion());
        MetaApi.initMetaSdk(getApplication(), APP_KEY, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                System.out.println("initMetaSdk: success");
            }

            @Override
            public void onInitializeFail(int code, String message) {
                System.out.println("initMetaSdk: failed, " + code + " " + message);
            }
        });
        SdkProvider.getSdk().init(this, APP_KEY, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                System.out.println("SdkProvider init: success, initialized=" + SdkProvider.getSdk().isInitialized());
            }

            @Override
            public void onInitializeFail(int code, String message) {
                System.out.println("SdkProvider init: failed, " + code + " " + message);
            }
        });
    }
}
