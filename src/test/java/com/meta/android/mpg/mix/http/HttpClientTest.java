/*
 * Drives the SDK's HTTP layer against a PlatformServer started for each test. Each test registers
 * a handler for a path, sends a request and then waits in Await.result until a callback fills an
 * AtomicReference. The call helper wraps HttpClient.postJson and gives back either the parsed
 * ApiResponse or a "code message" string, so the type of the result tells which path ran. The raw
 * HttpRequester test checks that the body arrives exactly as supplied, and that a failing request
 * is sent more than once before onFailure.
 */
package com.meta.android.mpg.mix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpRequester;
import com.meta.android.mpg.foundation.http.third.HttpResult;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.url.EnvironmentSelector;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.Await;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** 003's HTTP layer: requests reach the server stand-in through the base-URL setting alone. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Both callbacks write the same reference, so the Object returned is an ApiResponse after
     * onSuccess or a String such as "401 token invalid" after onError; the unchecked cast in
     * jsonPostComesBackParsed relies on the success case.
     */
    private static Object call(String path, Map<String, Object> params) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpClient.getInstance().postJson(PrefixHelper.addPrefix(path), params,
                new ApiCallback<ApiResponse<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(ApiResponse<Map<String, Object>> response) {
                        result.set(response);
                    }

                    @Override
                    public void onError(int code, String message) {
                        result.set(code + " " + message);
                    }
                });
        // Waits on the reference, so call returns only after one of the two callbacks has run.
        return Await.result(result);
    }

    @Test
    public void jsonPostComesBackParsed() throws Exception {
        // The handler echoes the request's name field inside an ok answer, so the test sees both
        // the parsed code 200 and the same value in data.
        server.on("combine/test/echo", r -> PlatformServer.ok(Collections.singletonMap("name", r.value("name"))));
        Map<String, Object> params = new HashMap<>();
        params.put("name", "player");
        @SuppressWarnings("unchecked")
        ApiResponse<Map<String, Object>> response = (ApiResponse<Map<String, Object>>) call("combine/test/echo", params);
        assertEquals(200, response.code);
        assertEquals("player", response.data.get("name"));
    }

    @Test
    public void serverErrorCodesReachTheErrorPath() throws Exception {
        server.on("combine/test/refuse", r -> PlatformServer.fail(401, "token invalid"));
        assertEquals("401 token invalid", call("combine/test/refuse", new HashMap<>()));
        // No handler is registered for combine/test/none; only the leading 404 of its error string
        // is checked, not the message.
        assertTrue(call("combine/test/none", new HashMap<>()).toString().startsWith("404"));
    }

    @Test
    public void rawRequesterSendsItsBodyAndTriesAgainOnFailure() throws Exception {
        // Answers {} on the path the first raw request is expected to reach through
        // EnvironmentSelector's push URL.
        server.on("in_purchase/intermodal", r -> "{}");
        AtomicReference<Object> sent = new AtomicReference<>();
        AtomicReference<Object> failed = new AtomicReference<>();
        // The body comes from a supplier; the assertion below compares the last recorded request's
        // body with that exact string, so it must go out unchanged.
        HttpRequester.obtain(AppContext.getContext(), 1).request(EnvironmentSelector.getInstance().getPushUrl(), "POST",
                new HashMap<>(), () -> "{\"log\":{\"pd_kind\":\"test\"}}", callback(sent));
        assertTrue(Await.result(sent) instanceof HttpResult);
        assertEquals("{\"log\":{\"pd_kind\":\"test\"}}", server.requests.get(server.requests.size() - 1).body);

        // Count taken before the failing request, so the difference counts only its attempts.
        int before = server.requests.size();
        HttpRequester.obtain(AppContext.getContext(), 2).request(server.baseUrl() + "no/such/path", "POST",
                new HashMap<>(), () -> "{}", callback(failed));
        assertTrue(Await.result(failed) instanceof Exception);
        // No handler answers no/such/path; two recorded requests for one call mean the requester
        // sent it again before reporting the Exception.
        assertEquals(before + 2, server.requests.size());
    }

    /**
     * Stores either the HttpResult or the Exception in one reference, so a test tells the
     * callbacks apart with instanceof.
     */
    private static HttpCallback callback(AtomicReference<Object> result) {
        return new HttpCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                result.set(response);
            }

            @Override
            public void onFailure(Exception e) {
                result.set(e);
            }
        };
    }
}
