/*
 * Implements MetaSdk as a lazily built singleton that forwards each call. Sandbox state and the
 * channel package come from ChannelResolver, installation and download from MetaBoxHelper, and the
 * auth checks from MetaAppChecker. isMetaBoxInstalled reports the sandbox flag, not whether the
 * package is installed; isMetaBoxPresent answers that.
 */
package com.meta.android.mpg.mix.metabox;

import android.app.Activity;
import android.content.Context;

import com.meta.android.mpg.mix.metaapp.MetaAppChecker;
import com.meta.android.mpg.mix.util3.AppContext;

final class MetaSdkImpl implements MetaSdk {

    private static class Holder {
        private static final MetaSdkImpl INSTANCE;

        static {
            INSTANCE = new MetaSdkImpl();
        }
    }

    public static MetaSdkImpl getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void initChannel(Context context) {
        // Must run before isMetaBoxInstalled can return true, since the flag it reads is only set
        // here.
        ChannelResolver.resolveChannelPackage(context);
    }

    @Override
    public boolean isMetaBoxInstalled() {
        return ChannelResolver.isSandboxed();
    }

    @Override
    public boolean isMetaBoxMissing() {
        return !isMetaBoxInstalled();
    }

    @Override
    public String getChannelPackage() {
        return ChannelResolver.getChannelPackage();
    }

    @Override
    public boolean isMetaBoxPresent() {
        return MetaBoxHelper.isMetaBoxInstalled();
    }

    @Override
    public void openDownloadPage(Activity activity) {
        MetaBoxHelper.openDownloadPage(activity);
    }

    @Override
    public boolean login() {
        return MetaBoxHelper.isLoginAvailable();
    }

    @Override
    public boolean isAppAuthAvailable() {
        Context context = AppContext.getContext();
        // Short-circuits, so the level check runs only when the signature check passes.
        return MetaAppChecker.isSignatureValid(context) && MetaAppChecker.isSdkLevelOne(context);
    }

    @Override
    public boolean isOldVersionInstalled() {
        Context context = AppContext.getContext();
        return MetaAppChecker.isInstalled(context) && !MetaAppChecker.isSdkLevelOne(context);
    }

    @Override
    public void openInstallPage(Activity activity) {
        // Install and download open the same page.
        openDownloadPage(activity);
    }

}
