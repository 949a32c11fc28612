package com.meta.android.mpg.foundation.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpUtil {

    final static Handler handler = new Handler(Looper.getMainLooper());


    /**
     * <p>
     * 构建 http get 请求。
     * 使用 okhttp 提交请求，并通过{@link #handler 主线程 handler}将结果传递出去。
     *
     * @param url      请求地址
     * @param params   get 方式，请求参数加载url中
     * @param callback 结果回调，通过{@link #handler handler}方式传递。
     * @param <T>      result 对象类型
     */
    public static <T> void get(String url, Map<String, String> params, ResultCallback<T> callback, Class<T> clazz) {

        String path = HttpClientProvider.appendQuery(url, params);

        get(path, callback, clazz);
    }

    /**
     * <p>
     * 构建 http get 请求。
     * 使用 okhttp 提交请求，并通过{@link #handler 主线程 handler}将结果传递出去。
     *
     * @param url      请求地址
     * @param callback 结果回调，通过{@link #handler handler}方式传递。
     * @param <T>      result 对象类型
     * @param clazz    返回的数据类型的字节码对象
     */
    public static <T> void get(String url, ResultCallback<T> callback, Class<T> clazz) {

        Logger.log("HttpUtil", url);

        Request req = new Request.Builder().url(url).build();

        HttpClientProvider.enqueue(req, new GetCallback(callback, clazz));

    }

    /**
     * <p>
     * 构建 http post 请求。
     * 使用 okhttp 提交请求，并通过{@link #handler 主线程 handler}将结果传递出去。
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 结果回调，通过{@link #handler handler}方式传递。
     * @param clazz    返回的数据类型的字节码对象
     * @param <T>      返回的数据类型
     */
    public static <T> void postJson(String url, Object params, ResultCallback<T> callback, Class<T> clazz) {
        String json = new Gson().toJson(params);
        postJson(url, json, callback, clazz);
    }

    /**
     * <p>
     * 构建 http post 请求。
     * 使用 okhttp 提交请求，并通过{@link #handler 主线程 handler}将结果传递出去。
     *
     * @param url      请求地址
     * @param json     请求参数
     * @param callback 结果回调，通过{@link #handler handler}方式传递。
     * @param clazz    返回的数据类型的字节码对象
     * @param <T>      返回的数据类型
     */
    public static <T> void postJson(String url, String json, ResultCallback<T> callback, Class<T> clazz) {

        Logger.log("HttpUtil", url, json);

        RequestBody body = RequestBody.create(HttpClientProvider.JSON, json);

        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        HttpClientProvider.enqueue(req, new ObjectCallback(callback, clazz));
    }

    public static <T> void postForm(String url, Map<String, String> params, ResultCallback<T> callback, Class<T> clazz) {
        Logger.log("HttpUtil", url, params);
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }

        RequestBody body = builder.build();

        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        HttpClientProvider.enqueue(req, new FormCallback(callback, clazz));
    }
}
