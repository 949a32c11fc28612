package com.meta.android.mpg.mix.util3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;

/**
 * Process-wide Application holder. SdkCore.init sets it; until then the Application stored in
 * common.app.AppInfo by the MetaApi init path is returned, which is null before either init.
 * getContext, get and AppContext are other names of getApplication.
 */
public final class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application != null ? application : AppInfo.getInstance().getApplication();
    }

    public static Application getContext() {
        return getApplication();
    }

    public static Application get() {
        return getApplication();
    }

    public static Application AppContext() {
        return getApplication();
    }

    /**
     * The last resumed activity that ActivityStack saw, or null.
     */
    public static Activity getTopActivity() {
        return ActivityStack.getInstance().getCurrentActivity();
    }
}
