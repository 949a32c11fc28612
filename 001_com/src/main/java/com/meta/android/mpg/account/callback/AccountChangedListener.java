/*
 * Callback that receives a UserInfo when an account change is reported.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.UserInfo;

public interface AccountChangedListener {

    void onAccountChanged(UserInfo userInfo);
}
