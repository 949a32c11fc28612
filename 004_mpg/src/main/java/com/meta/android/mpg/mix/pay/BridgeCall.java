/*
 * Parses a JSON bridge message into a method name, a parameter list and an async callback name,
 * and returns null after printing the error when the text is not a valid JSON object.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.util3.JsonArrayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeCall {

    public String method;
    public Object[] params;
    public String asyncCallback;

    public static BridgeCall parse(String jsonString) {
        BridgeCall call = null;
        try {
            JSONObject jo = new JSONObject(jsonString);
            // Missing "method" or "asyncCallback" keys become empty strings; parameters come from
            // the key "param", and optJSONArray gives null when it is absent or not an array.
            String method = jo.optString("method");
            JSONArray params = jo.optJSONArray("param");
            String callback = jo.optString("asyncCallback");
            call = new BridgeCall();
            call.method = method;
            call.params = JsonArrayUtil.toArray(params);
            call.asyncCallback = callback;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return call;
    }
}
