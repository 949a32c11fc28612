/*
 * Handles the OkHttp result of a form post. On failure it forwards the IOException; on a response
 * it parses the body into responseType when one is given. In both cases it posts a notifier on
 * HttpUtil's main-thread handler, so the ResultCallback runs on the main thread.
 */
package com.meta.android.mpg.foundation.net;

import com.google.gson.Gson;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class FormCallback implements Callback {

    final ResultCallback callback;
    final Class responseType;


    FormCallback(ResultCallback callback, Class responseType) {
        this.callback = callback;
        this.responseType = responseType;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.log("HttpUtil", e);

        if (callback != null) {

            HttpUtil.handler.post(new FormFailureNotifier(this, e));
        }
    }


    @Override
    public void onResponse(Call call, final Response response) {
        Logger.log("HttpUtil", response);

        Object result = null;
        ResponseBody body = response.body();
        // With no responseType the body is never read and result stays null, so
        // FormResponseNotifier decides by status code instead.
        if (responseType != null && body != null) {

            // Any read or parse error is caught and leaves result null, which the notifier reports
            // as "body parse fail".
            try {
                String json = body.string();

                Logger.log("HttpUtil", json);

                result = new Gson().fromJson(json, responseType);
            } catch (Throwable e) {
                Logger.log("HttpUtil", "parse json error", e);
            }
        }

        if (callback != null) {
            HttpUtil.handler.post(new FormResponseNotifier(this, response, result));
        }
    }


}
