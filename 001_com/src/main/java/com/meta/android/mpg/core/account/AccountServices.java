/*
 * Static accessors that return the login, real-name and maintenance singletons. Callers get them
 * typed as the interfaces LoginService, RealNameService and MaintenanceController rather than as
 * the implementing classes.
 */
package com.meta.android.mpg.core.account;

import com.meta.android.mpg.account.internal.ui.login.LoginImpl;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceBridge;
import com.meta.android.mpg.account.internal.ui.realname.RealNameServiceImpl;
import com.meta.android.mpg.core.account.login.LoginService;
import com.meta.android.mpg.core.internal.maintenance.MaintenanceController;
import com.meta.android.mpg.sdk.core.api.RealNameService;

public final class AccountServices {
    
    public static LoginService getSession() {
        return LoginImpl.getInstance();
    }


    public static RealNameService getRealName() {
        return RealNameServiceImpl.getInstance();
    }

    public static MaintenanceController getMaintenance() {
        return MaintenanceBridge.getInstance();
    }
}
