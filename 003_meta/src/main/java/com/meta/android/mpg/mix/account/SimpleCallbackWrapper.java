package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * This does the same forwarding as AccountCallbackWrapper with a handler that saves no phone
 * number; it is used for phone binding and token login.
 */
class SimpleCallbackWrapper extends ApiCallback<ApiResponse<MetaAccount>> {

    private final AccountResultHandler<ApiResponse<MetaAccount>> delegate;

    public SimpleCallbackWrapper(DataCallback<AccountInfo> callback) {
        delegate = new AccountResultHandler(callback) {};
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        delegate.onFailure(errCode, errMsg);
    }

    @Override
    public void onSuccess(ApiResponse<MetaAccount> response) {
        delegate.onResult(response);
    }

}
