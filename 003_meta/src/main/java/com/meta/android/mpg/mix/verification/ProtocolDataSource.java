/*
 * Sends the protocol codes from ModelStore in one batch request and passes the outcome to a
 * DataCallback. The result goes through the reportResponse and reportFailure methods inherited
 * from ResponseDispatcher.
 */
package com.meta.android.mpg.mix.verification;

import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.Protocol;
import com.meta.android.mpg.shared.data.model.ModelStore;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches every protocol listed by ModelStore.getItemIds() in a single request.
 */
public class ProtocolDataSource extends ResponseDispatcher {

    private static final String batchQueryPath = com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("protocol/v1/query/batch");

    public void fetchProtocols(DataCallback<List<Protocol>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The code list is read each time fetchProtocols is called, so every call sends whatever
        // ModelStore lists at that moment.
        params.put("codeList", ModelStore.getItemIds());

        HttpClient.getInstance().postJson(
                batchQueryPath,
                params,
                new ApiCallback<ApiResponse<List<Protocol>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Protocol>> response) {
                        // No success check is made here; the inherited reportResponse receives the
                        // whole response, not just its data.
                        reportResponse(callback, response);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        reportFailure(callback, errorCode, errorMsg);
                    }
                }
        );
    }

}
