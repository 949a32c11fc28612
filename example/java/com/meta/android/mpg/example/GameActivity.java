/*
 * Plays the game's side of the SDK. onCreate starts both initialisations, but only a successful
 * MetaApi init leads on to login. A successful login fills a PayInfo and hands it to MetaApi.pay.
 * Every answer is printed to standard output.
 */
package com.meta.android.mpg.example;

import android.app.Activity;
import android.os.Bundle;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.payment.model.PayInfo;

/**
 * A game's activity: it initialises the SDK with its app key through both starts, MetaApi and
 * SdkProvider, as a game does, logs the player in and sells an item through MetaApi, and prints the answers.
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
                // Login waits for the MetaApi init to succeed. The SdkProvider init only prints
                // its answer.
                login();
            }

            @Override
            public void onInitializeFail(int code, String message) {
                System.out.println("initMetaSdk: failed, " + code + " " + message);
            }
        });
        // Started straight after initMetaSdk without waiting for its answer, so the two
        // initialisations run side by side.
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

    /** The player saved by an earlier session logs in silently; then the game sells 60 gems. */
    private void login() {
        MetaApi.login(this, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                System.out.println("login: success, " + userInfo.uid + " " + userInfo.userName);
                PayInfo info = new PayInfo();
                info.setCpOrderId("example-order-1");
                info.setProductCode("gem-60");
                info.setProductName("60 gems");
                info.setProductCount(1);
                info.setPrice(600);
                // The pay answer arrives as a code and a message and is only printed; ExampleHost
                // judges success by the server and the popup instead.
                MetaApi.pay(GameActivity.this, info, (code, message) -> System.out.println("pay: " + code + " " + message));
            }

            @Override
            public void loginFail(int code, String message) {
                System.out.println("login: failed, " + code + " " + message);
            }
        });
    }
}
