/*
 * Stand-in for Alipay's pay SDK class of this name, not the vendor's code: no registry serves it for
 * this use. It takes no payment: every order string is answered as cancelled by the user
 * (resultStatus 6001), so the game hears the SDK's failure code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "cancelled");
        result.put("result", "");
        return result;
    }
}
