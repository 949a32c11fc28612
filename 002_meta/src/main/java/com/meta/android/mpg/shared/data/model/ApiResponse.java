/*
 * Generic response envelope read by Gson: a status code, a message and a payload of type T, with
 * helpers that test the code.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        // Only 200 counts as success; any other value, including 0 when the field is absent, does
        // not.
        return code == 200;
    }

    public boolean isTokenInvalid() {
        return code == 401;
    }

    @Override
    public String toString() {
        return "ResponseResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
