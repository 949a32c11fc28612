/*
 * Sends one form POST and two JSON POSTs through HttpUtil to a local PlatformServer, whose
 * handlers are registered by path. URLs come from StringFormatter.buildUrl. Each callback stores
 * either the parsed response or the error string in an AtomicReference. The test then reads it
 * through Await.result, since the answer may arrive after the call returns.
 */
package com.meta.android.mpg.foundation.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** 001's HTTP layer: a request reaches the server stand-in through the base-URL setting alone. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void formPostComesBackParsed() throws Exception {
        PlatformServer server = PlatformServer.start();
        // The handler echoes the posted phone value back as the response message, so a matching
        // message proves the form field was encoded and sent.
        server.on("logic/user/echo", r -> PlatformServer.legacy(200, r.value("phone"), null));
        AtomicReference<Object> result = new AtomicReference<>();
        HttpUtil.postForm(StringFormatter.buildUrl("logic/user/echo"), Collections.singletonMap("phone", "13800000000"),
                new ResultCallback<BaseResponse>() {
                    public void onSuccess(BaseResponse entity) { result.set(entity); }
                    public void onFailure(String error) { result.set(error); }
                }, BaseResponse.class);
        // The cast would fail if the failure path had stored its String instead.
        BaseResponse response = (BaseResponse) Await.result(result);
        assertTrue(response.isSuccess());
        assertEquals("13800000000", response.getReturnMsg());
    }

    @Test
    public void serverRefusalAndBrokenBodyReachTheErrorPaths() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.on("apiserv/refuse", r -> PlatformServer.legacy(401, "token invalid", null));
        server.on("apiserv/broken", r -> "not json");
        AtomicReference<Object> refused = new AtomicReference<>();
        AtomicReference<Object> broken = new AtomicReference<>();
        AtomicReference<Integer> status = new AtomicReference<>();
        HttpUtil.postJson(StringFormatter.buildUrl("apiserv/refuse"), Collections.emptyMap(), new StatusCallback<BaseResponse>() {
            public void onSuccess(BaseResponse entity) { refused.set(entity); }
            public void onFailure(String error) { refused.set(error); }
            @Override public void onStatusCode(int code) { status.set(code); }
        }, BaseResponse.class);
        HttpUtil.postJson(StringFormatter.buildUrl("apiserv/broken"), Collections.emptyMap(), new ResultCallback<BaseResponse>() {
            public void onSuccess(BaseResponse entity) { broken.set(entity); }
            public void onFailure(String error) { broken.set(error); }
        }, BaseResponse.class);
        BaseResponse response = (BaseResponse) Await.result(refused);
        assertFalse(response.isSuccess());
        assertEquals(401, response.getReturnCode());
        // The refusal travels in the body: StatusCallback receives HTTP 200 while the parsed
        // return code is 401 and isSuccess is false, so the response still goes to onSuccess.
        assertEquals(Integer.valueOf(200), status.get());
        // A body that is not JSON goes to onFailure with the fixed parse message, never to
        // onSuccess.
        assertEquals("body parse fail", Await.result(broken));
    }
}
