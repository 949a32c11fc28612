package com.meta.android.mpg.mix.http;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpEngine;
import com.meta.android.mpg.foundation.http.third.HttpEngineFactory;
import com.meta.android.mpg.foundation.http.third.HttpException;
import com.meta.android.mpg.foundation.http.third.HttpResponse;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.StringHelper;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * The http client entry
 */
public class HttpClient {

    private static final String edVersion;

    static {
        StringHelper.normalize("");
        edVersion = StringHelper.normalize("");
    }

    private HttpEngine httpClient;
    private static HttpClient instance;

    /**
     * Get instance.
     *
     * @return instance
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
    }

    private String resolveOnlyId(Map<String, String> header) {
        String onlyId = DeviceUtils.getDeviceId(AppContext.getContext());
        Map<String, Object> infoMap = SdkConfig.getInstance().getExtraInfo();
        if (!SdkLocator.getState().isInitialized() && infoMap != null) {
            onlyId = String.valueOf(infoMap.get("onlyId"));
        }
        return onlyId;
    }


    /**
     * Init http client
     *
     * @param context context
     */
    public void init(Context context) {
        if (context != null) {
            if (httpClient == null) {
                httpClient = HttpEngineFactory.create(context);
            }
        } else {
            throw new IllegalArgumentException("call init method to init context");
        }
    }

    /**
     * A simple way to http get request.
     *
     * @param url the given url, http or https
     * @param params request parameters
     * @param callback trigger when http request finished
     * @param <T> response type
     */
    public <T> void get(String url, Map<String, Object> params, ResultCallback<T> callback) {
        get(url, null, params, callback);
    }

    /**
     * A simple way to http get request.
     *
     * @param url the given url, http or https
     * @param headers request headers
     * @param params request parameters
     * @param callback trigger when http request finished
     * @param <T> response type
     */
    public <T> void get(String url, Map<String, String> headers, Map<String, Object> params,
                        ResultCallback<T> callback) {
        String query = QueryEncoder.buildUrl(url, params);
        doRequest(query, "GET", headers, null, callback);
    }

    /**
     * A simple way to http form post request.
     *
     * @param url the given url, http or https
     * @param params request parameters
     * @param callback trigger when http request finished
     * @param <T> response type
     */
    public <T> void post(String url, Map<String, Object> params, ResultCallback<T> callback) {
        postForm(url, null, params, callback);
    }

    /**
     * A simple way to http form post request.
     *
     * @param url the given url, http or https
     * @param headers request headers
     * @param params request parameters
     * @param callback trigger when http request finished
     * @param <T> response type
     */
    public <T> void postForm(String url, Map<String, String> headers, Map<String, Object> params,
                             ResultCallback<T> callback) {
        Map<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Content-Type", "application/x-www-form-urlencoded");
        if (headers != null && !headers.isEmpty()) {
            requestHeader.putAll(headers);
        }
        doRequest(url, "POST", requestHeader, new FormBody(params), callback);
    }

    public <T> void postText(String url, Map<String, String> headers, Map<String, Object> params,
                             ResultCallback<T> callback) {
        Map<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Content-Type", "text/plain");
        requestHeader.put("Ed-Version", edVersion);

        if (headers != null && !headers.isEmpty()) {
            requestHeader.putAll(headers);
        }
        String onlyId = resolveOnlyId(requestHeader);
        doRequest(url, "POST", requestHeader, new EncryptedBody(onlyId, params), callback);
    }

    /**
     * A simple way to http json post request.
     *
     * @param url the given url, http or https
     * @param params request parameters
     * @param callback trigger when http request finished
     * @param <T> response type
     */
    public <T> void postJson(String url, Map<String, Object> params, ResultCallback<T> callback) {
        postJson(url, new HashMap<String, String>(), params, callback);
    }

    /**
     * A simple way to http json post request.
     *
     * @param url the given url, http or https
     * @param headers request headers
     * @param params request parameters
     * @param callback trigger when http request finished
     * @param <T> response type
     */
    public <T> void postJson(String url, Map<String, String> headers, Map<String, Object> params,
                             ResultCallback<T> callback) {
        doRequest(url, "POST", headers, new JsonBody(params), callback);
    }

    /**
     * A json post sent without a callback; its result is not read.
     *
     * @param url the given url, http or https
     * @param headers request headers
     * @param params request parameters
     */
    public void postSync(String url, Map<String, String> headers, Map<String, Object> params) {
        postJson(url, headers, params, null);
    }

    private <T> void doRequest(String url, String method, Map<String, String> header,
                               HttpEngine.Body body, ResultCallback<T> callback) {
        Map<String, String> taskHeader = CommonParamsProvider.getInstance().getParams();
        if (header != null && !header.isEmpty()) {
            taskHeader.putAll(header);
        }
        String realUrl = resolveUrl(url);

        if (httpClient == null) {
            if (AppContext.getContext() != null) {
                httpClient = HttpEngineFactory.create(AppContext.getContext());
            }
        }
        try {
            httpClient.execute(realUrl, method, taskHeader, body, new CallbackAdapter<T>(realUrl, callback));
        } catch (Exception e) {
            LogUtils.e("http exception:", realUrl, e.getMessage(), e);
            if (callback != null) {
                callback.onFailure(555, e.getMessage());
            }
        }
    }

    /**
     * Resolves the request url for the given key.
     *
     * @param key url or url key
     * @return resolved url
     * @see SdkConfig
     */
    private String resolveUrl(String key) {
        return SdkConfig.getInstance().resolveUrl(key);
    }

    private static class CallbackAdapter<T> implements HttpEngine.Callback {

        private String url;
        private ResultCallback<T> callback;

        public CallbackAdapter(String url, ResultCallback<T> callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onResponse(HttpResponse response) {
            if (callback != null) {
                AppExecutors.getInstance()
                        .ioThread()
                        .execute(new ResponseTask<T>(response, callback));
            }
        }

        @Override
        public void onError(Exception e) {
            int code = 555;
            if (e instanceof HttpException) {
                HttpResponse httpResponse = ((HttpException) e).getHttpResponse();
                code = httpResponse != null ? httpResponse.getCode() : 555;
                LogUtils.e("http exception: code = " + code);
            }
            LogUtils.e("http exception:", url, e.getMessage(), e);
            if (code >= 500 && code < 555
                    || e instanceof UnknownHostException) {
                LogUtils.e("http exception: start checkurl");
                SdkConfig.getInstance().reportOldUrl(url);
            }
            if (callback != null) {
                callback.onFailure(code, messageOf(e));
            }
        }

        private String messageOf(Exception e) {
            return e instanceof UnknownHostException ?
                    "" : e.getMessage();
        }
    }

    /**
     * ResponseTask, parses response by ResultCallback, and post result to main looper
     *
     * @param <T> response type
     * @see ResultCallback
     */
    private static class ResponseTask<T> implements Runnable {
        private HttpResponse response;
        private ResultCallback<T> callback;

        public ResponseTask(HttpResponse response, ResultCallback<T> callback) {
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback == null) {
                return;
            }
            Map<String, String> headers = response == null ? null : response.getHeaders();
            callback.onHeaders(headers);
            String content = response == null ? null : response.getBody();

            if (TextUtils.isEmpty(content)) {
                notifyFailure(callback, 566, "Http response is empty.");
                return;
            }
            try {
                final T result = callback.parse(content);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.handleResult(result);
                        } else {
                            callback.onFailure(477, "parse json error bean null");
                        }
                    }
                });
            } catch (Exception e) {
                notifyFailure(callback, 477, "parse json error," + e.getMessage());
            }
        }

        private void notifyFailure(final ResultCallback callback, final int code,
                                   final String message) {
            if (callback != null) {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, message);
                    }
                });
            }
        }
    }
}
