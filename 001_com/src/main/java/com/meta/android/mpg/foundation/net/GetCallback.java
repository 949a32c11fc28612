/*
 * Handles a GET response from OkHttp. It tries to parse any non-null body as JSON into type, then
 * posts a notifier on HttpUtil's main-thread handler, which reports success only if parsing
 * produced an object.
 */
package com.meta.android.mpg.foundation.net;

import com.google.gson.Gson;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class GetCallback implements Callback {
    final ResultCallback callback;
    final Class type;

    GetCallback(ResultCallback callback, Class type) {

        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.log("HttpUtil", e);
        if (callback != null) {
            HttpUtil.handler.post(new GetFailureNotifier(this, e));
        }
    }

    @Override
    public void onResponse(Call call, final Response response) {
        Logger.log("HttpUtil", response);

        Object o = null;

        ResponseBody body = response.body();
        // The HTTP status code is not consulted here, so any response whose body parses into type
        // counts as success.
        if (body != null) {
            try {
                String json = body.string();

                o = new Gson().fromJson(json, type);

            } catch (Throwable e) {
                Logger.log("HttpUtil", "parse json error", e);
            }
        }

        if (callback != null) {
            HttpUtil.handler.post(new GetSuccessNotifier(this, o));
        }
    }


}
