package com.meta.android.mpg.core.account;

import com.meta.android.mpg.account.internal.ui.login.LoginManager;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceManager;
import com.meta.android.mpg.account.internal.ui.realname.RealNameManager;
import com.meta.android.mpg.core.account.api.LoginSession;
import com.meta.android.mpg.core.account.api.MaintenanceService;
import com.meta.android.mpg.sdk.core.api.RealNameService;

public final class AccountServices {
    
    public static LoginSession getSession() {
        return LoginManager.getInstance();
    }


    public static RealNameService getRealName() {
        return RealNameManager.getInstance();
    }

    public static MaintenanceService getMaintenance() {
        return MaintenanceManager.getInstance();
    }
}
