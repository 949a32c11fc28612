/*
 * Handles the OkHttp result of a JSON post in the same way as the GET handler, but also reports
 * the raw status code to StatusCallback subclasses. Parsing happens on OkHttp's thread, and only
 * the final outcome is posted to the main-thread handler.
 */
package com.meta.android.mpg.foundation.net;

import com.google.gson.Gson;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ObjectCallback implements Callback {
    final ResultCallback callback;
    final Class type;

    public ObjectCallback(ResultCallback callback, Class clazz) {
        this.callback = callback;
        this.type = clazz;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.log("HttpUtil", e);
        if (callback != null) {
            HttpUtil.handler.post(new ObjectFailureNotifier(this, e));
        }
    }

    @Override
    public void onResponse(Call call, final Response response) {
        Logger.log("HttpUtil", response);

        // onStatusCode runs here on OkHttp's callback thread, not the main thread, and before the
        // body is parsed or success is reported.
        if (callback instanceof StatusCallback) {
            ((StatusCallback) callback).onStatusCode(response.code());
        }

        Object o = null;
        ResponseBody body = response.body();
        // A body that fails to read or parse leaves o null, which the success notifier turns into
        // "body parse fail".
        if (body != null) {
            try {
                String json = body.string();

                o = new Gson().fromJson(json, type);
            } catch (Throwable e) {
                Logger.log("HttpUtil", "parse json error", e);
            }
        }

        if (callback != null) {
            HttpUtil.handler.post(new ObjectSuccessNotifier(this, o));
        }
    }


}
