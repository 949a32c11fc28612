/*
 * Turns a JSON message into a request holding a method name, its arguments converted from a JSON
 * array, and an optional async callback name.
 */
package com.meta.android.mpg.mix.jsbridge;

import com.meta.android.mpg.mix.util3.JsonArrayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsRequest {

    //method : 方法名
    public String method;
    //param : 参数
    public Object[] params;
    //asyncCallback : 如果有，代表是异步
    public String asyncCallback;

    public static JsRequest parse(String json) {
        JsRequest request;
        JSONArray param;
        String asyncCallback;
        try {
            JSONObject jo = new JSONObject(json);
            String method = jo.optString("method");
            param = jo.optJSONArray("param");
            asyncCallback = jo.optString("asyncCallback");
            request = new JsRequest();
            request.method = method;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON yields null, so callers must check before use.
            return null;
        }
        // 参数转换失败时仍返回已解析出方法名的请求
        try {
            // If conversion throws, the next line is skipped, so both params and asyncCallback
            // stay null and the request reads as synchronous.
            request.params = JsonArrayUtil.toArray(param);
            request.asyncCallback = asyncCallback;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
}
