package com.meta.android.mpg.feature.impl.login;

import android.app.Activity;

import com.meta.android.mpg.core.account.login.LoginInvoker;
import com.meta.android.mpg.pay.ui.feature.FeatureView;

/**
 * After login outside the Meta app, shows the welfare panel (packs, vouchers, activities).
 */
public class LoginViewFactory implements LoginInvoker {

    @Override
    public void onLogin(Activity activity) {
        FeatureView.getInstance().show(activity);
    }
}
