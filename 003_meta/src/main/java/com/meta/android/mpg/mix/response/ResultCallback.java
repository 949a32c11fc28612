package com.meta.android.mpg.mix.response;

import com.meta.sdk.open.model.BaseResp;

/**
 * Receives either a parsed response or, from ResponseHandler, an error code and message.
 */
public interface ResultCallback {

    /**
     * 返回处理信息
     *
     * @param response
     */
    void onResult(BaseResp response);

    /**
     * 返回出错时，需要告知前端错误信息
     *
     * @param errCode
     * @param errStr
     */
    void onError(int errCode, String errStr);
}
