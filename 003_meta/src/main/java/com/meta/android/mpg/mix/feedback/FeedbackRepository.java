/*
 * Posts a feedback body as JSON to the submit endpoint and turns the API reply into a DataCallback
 * result.
 */
package com.meta.android.mpg.mix.feedback;

import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.Map;

public class FeedbackRepository {
    private static final String SUBMIT_URL = PrefixHelper.addPrefix("combine/feedback/v1/game/submit");

    public void submit(Map<String, Object> params, final DataCallback<Boolean> callback) {
        HttpClient.getInstance().postJson(SUBMIT_URL, params, new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(ApiResponse<Boolean> booleanApiResponse) {
                // A reply whose isSuccess() is false is routed into onError with its own code and
                // message, so the caller sees it as a failure.
                if (!booleanApiResponse.isSuccess()) {
                    onError(booleanApiResponse.code, booleanApiResponse.message);
                    return;
                }
                if (callback != null) {
                    // The Boolean payload of a successful reply is not read, and true is reported
                    // in every success case. A null callback means any result is dropped.
                    callback.onSuccess(true);
                }
            }
        });
    }
}
