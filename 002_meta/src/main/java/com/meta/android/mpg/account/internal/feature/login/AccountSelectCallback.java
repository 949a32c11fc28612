/*
 * Callback handed to LoginPanel and HistoryPanel, receiving a selected account string.
 */
package com.meta.android.mpg.account.internal.feature.login;

public interface AccountSelectCallback {

    void onAccountSelected(String account);
}
