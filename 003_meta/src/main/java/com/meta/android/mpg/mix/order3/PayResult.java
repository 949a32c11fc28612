/*
 * Parses a JSON payment-result string into a success flag and a message, and still returns a
 * result when the input is malformed or incomplete.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.util3.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    public boolean success;
    public String message;

    public PayResult(boolean success, String message, String cpOrderId) {
        this.success = success;
        this.message = message;
    }

    public static PayResult parse(String in) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(in);
        } catch (JSONException e) {
            // Malformed input is logged and then read as an empty object, which gives success
            // false and the fallback message.
            LogUtils.e("InMetaAppPayResult", "json exception", e);
            jsonObject = new JSONObject();
        }
        String message = jsonObject.optString("message", "未知的支付结果");
        JSONObject resultJson = jsonObject.optJSONObject("jsonData");
        // If jsonData is missing or is not an object, it is read as empty, so result defaults to
        // false.
        if (resultJson == null) {
            resultJson = new JSONObject();
        }
        boolean success = resultJson.optBoolean("result");
        String orderId = resultJson.optString("cpOrderId");
        return new PayResult(success, message, orderId);
    }

}
