package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.BaseService;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class SvipService extends BaseService {
    private SvipRepository repository = new SvipRepository();

    /**
     * Hands the whole ApiResponse, not just its VipStatus, to notifySuccess. Errors are relayed
     * with the original code and message.
     */
    public void queryStatus(final ResultCallback<VipStatus> callback) {
        repository.queryVipStatus(new ApiCallback<ApiResponse<VipStatus>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<VipStatus> vipStatusApiResponse) {
                notifySuccess(callback, vipStatusApiResponse);
            }
        });
    }
}
