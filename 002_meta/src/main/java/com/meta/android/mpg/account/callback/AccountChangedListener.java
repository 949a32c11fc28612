/*
 * Callback interface for hearing about account switches and logouts.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.UserInfo;

public interface AccountChangedListener {

    void onAccountChanged(UserInfo userInfo);

    void onAccountLogout();
}
