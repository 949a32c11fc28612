package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * Fetches SVIP status through SvipRepository and hands each outcome to a DataCallback through the
 * notifyError and notifySuccess helpers it inherits. This class adds no checks of its own. One
 * repository instance is created per service object.
 */
public class SvipService extends ResponseDispatcher {
    private SvipRepository repository = new SvipRepository();

    public void queryStatus(final DataCallback<VipStatus> callback) {
        repository.queryVipStatus(new ApiCallback<ApiResponse<VipStatus>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ApiResponse<VipStatus> vipStatusApiResponse) {
                // The whole ApiResponse is passed on, so notifySuccess decides how a reply that
                // reports failure is treated.
                notifySuccess(callback, vipStatusApiResponse);
            }
        });
    }
}
