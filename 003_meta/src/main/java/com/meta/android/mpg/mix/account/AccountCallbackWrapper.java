/*
 * Adapts an ApiCallback for MetaAccount responses onto an AccountResultHandler built from the
 * caller's DataCallback. Every call is forwarded to that handler, and success is routed to its
 * onResult.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;

class AccountCallbackWrapper extends ApiCallback<ApiResponse<MetaAccount>> {

    private final AccountResultHandler<ApiResponse<MetaAccount>> delegate;

    public AccountCallbackWrapper(DataCallback<AccountInfo> callback) {
        // The empty braces create an anonymous subclass; the constructor chosen only decides which
        // handler arguments are passed.
        delegate = new AccountResultHandler(callback) {};
    }

    public AccountCallbackWrapper(DataCallback<AccountInfo> callback, String label) {
        delegate = new AccountResultHandler(callback, label) {};
    }

    public AccountCallbackWrapper(DataCallback<AccountInfo> callback, boolean flag, String label) {
        delegate = new AccountResultHandler(callback, flag, label) {};
    }

    @Override
    public boolean isActive() {
        // Liveness is whatever the handler reports.
        return delegate.isActive();
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        delegate.onFailure(errCode, errMsg);
    }

    @Override
    public void onSuccess(ApiResponse<MetaAccount> response) {
        // The full response, not just its data, goes to onResult.
        delegate.onResult(response);
    }

}
