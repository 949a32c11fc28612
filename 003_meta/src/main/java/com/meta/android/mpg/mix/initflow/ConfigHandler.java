/*
 * Init step that requests the protocol list when the SDK token is valid, then continues the chain
 * right after issuing the request. The reply only updates SdkCore and never stops or fails the
 * chain.
 */
package com.meta.android.mpg.mix.initflow;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.verification.ProtocolDataSource;
import com.meta.android.mpg.shared.data.model.Protocol;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

public class ConfigHandler extends InitHandler {

    private final ProtocolDataSource configRequester = new ProtocolDataSource();

    private void requestConfig() {
        // With an invalid token no request is made, yet the chain still moves on.
        if (SdkConfig.getInstance().isTokenValid()) {
            configRequester.fetchProtocols(new DataCallback<List<Protocol>>() {
                @Override
                public void onSuccess(List<Protocol> protocols) {
                    // A null or empty list leaves the protocols already held by SdkCore as they
                    // were.
                    if (protocols != null && !protocols.isEmpty()) {
                        SdkCore.getInstance().setProtocols(protocols);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failure is only logged and is not reported to the init callback.
                    LogUtils.d("requestH5Config failed code:%d,message:%s",code,msg);
                }
            });
        }
    }


    @Override
    public void handle(InitContext context) {
        LogUtils.i("run GetConfigHandler");
        requestConfig();
        passToNext(context);
    }
}
