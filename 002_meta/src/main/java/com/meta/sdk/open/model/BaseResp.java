package com.meta.sdk.open.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 响应参数基类
 */
public abstract class BaseResp implements Serializable {

    private static final String META_RESP_ERROR_CODE = "meta_resp_error_code";
    private static final String META_RESP_ERROR_MESSAGE = "meta_resp_error_message";
    /**
     * error code.
     */
    public int errorCode;

    /**
     * if your request it has error，will given specific error description.
     */
    public String errorMessage;


    /**
     * Get response type.
     * 获取response类型.
     *
     * @return response type.
     */
    public abstract int getType();

    /**
     * Missing keys yield errorCode 0 and a null message, so a bundle without a code is never isOk.
     */
    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(META_RESP_ERROR_CODE);
        errorMessage = bundle.getString(META_RESP_ERROR_MESSAGE);
    }

    /**
     * 200 is the only success value; success() is what sets it.
     */
    public boolean isOk(){
        return errorCode == 200;
    }
}
