package com.meta.android.mpg.mix.http;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.Map;

/**
 *
 * 返回值处理类,所有业务结果返回时调用
 * @param <T>
 */

public abstract class ResultCallback<T> {

    /**
     * 接口调用成功的回调
     */
    public abstract void onSuccess(T t);

    /**
     * 接口调用失败的回调
     */
    public abstract void onFailure(int code, String message);

    /**
     * 解析数据
     */
    public abstract T parse(String content);

    /**
     * Whether need be handle token invalid event if token invalid be detected. if returned value is
     * false, just callback onFailure when token invalid detected.
     *
     * @return Should handle token invalid event if detected.
     */
    public boolean shouldHandleCommonError() {
        return true;
    }

    /**
     * Whether the caller still wants the result.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Fetches header key-value map
     *
     * @param header header key-value map.
     */
    public void onHeaders(Map<String, String> header) {

    }

    protected void handleResult(T t) {
        if (t instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) t;
            if (!response.isSuccess()) {
                onFailure(response.code, response.message);
                // 重新登陆事件向上层统一发送
                if (shouldHandleCommonError() && response.isTokenInvalid()) {
                    EventCenter.getInstance().send(4001);
                }
                return;
            }
        }
        onSuccess(t);

    }

}
