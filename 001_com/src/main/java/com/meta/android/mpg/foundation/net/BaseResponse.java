package com.meta.android.mpg.foundation.net;

/**
 * Envelope of the server's replies: returnCode (200 means success) and returnMsg. Each subclass
 * adds its own data field.
 */
public class BaseResponse {

    private int returnCode;

    private String returnMsg;

    public boolean isSuccess() {
        return returnCode == 200;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    /**
     * The same text as getReturnMsg.
     */
    public String getMessage() {
        return returnMsg;
    }
}
