package com.meta.android.mpg.mix.metabox;

import android.content.Context;

import com.meta.android.mpg.mix.init.SdkProvider;

/**
 * Tells where the SDK runs: inside the MetaBox host's sandbox (the virtual environment, where the
 * host provides account, real name and domains) or as a standalone app on the phone (where the
 * SDK runs its own account, agreement and update steps). Every switch below follows from that,
 * as resolved by getSdk().initChannel in init.
 */
public class SdkLocator {

    private static final SdkLocator INSTANCE = new SdkLocator();

    public static MetaSdk getSdk() {
        return MetaSdkImpl.getInstance();
    }

    public static SdkLocator getInstance() {
        return INSTANCE;
    }

    public static SdkLocator get() {
        return INSTANCE;
    }

    /**
     * The SDK itself, for its init state.
     */
    public static com.meta.android.mpg.mix.init.MetaSdk getState() {
        return SdkProvider.getSdk();
    }

    public void init(Context context) {
        getSdk().initChannel(context);
    }

    /**
     * True inside the host's sandbox. False until init has resolved the channel.
     */
    public boolean isEnabled() {
        return getSdk().isMetaBoxInstalled();
    }

    public boolean isSandbox() {
        return isEnabled();
    }

    public boolean isVirtual() {
        return isEnabled();
    }

    public boolean isVirtualEnv() {
        return isEnabled();
    }

    public boolean isInMetaApp() {
        return isEnabled();
    }

    public boolean isInternal() {
        return isEnabled();
    }

    public boolean isHostAvailable() {
        return isEnabled();
    }

    public boolean isAvailable() {
        return isEnabled();
    }

    public boolean isRestricted() {
        return isEnabled();
    }

    public boolean isRealNameEnabled() {
        return isEnabled();
    }

    public boolean isRealNameRequired() {
        return isEnabled();
    }

    public boolean isFloatingBallEnabled() {
        return isEnabled();
    }

    public boolean isDirectReport() {
        return isEnabled();
    }

    /**
     * True outside the host's sandbox: the game is its own host app.
     */
    public boolean isPhone() {
        return getSdk().isMetaBoxMissing();
    }

    public boolean isSystem() {
        return isPhone();
    }

    public boolean isHostApp() {
        return isPhone();
    }

    public boolean hasSwitchAccount() {
        return isPhone();
    }

    public boolean isSwitchAccountEnabled() {
        return isPhone();
    }

    public boolean isAccountSwitchEnabled() {
        return isPhone();
    }

    public boolean supportsSwitchAccount() {
        return isPhone();
    }

    public boolean isAccountEnabled() {
        return isPhone();
    }

    public boolean isAccountSecurityEnabled() {
        return isPhone();
    }

    public boolean isHistoryEnabled() {
        return isPhone();
    }

    public boolean isDbSyncEnabled() {
        return isPhone();
    }

    public boolean isUserAgreementEnabled() {
        return isPhone();
    }

    public boolean isNeedBackGame() {
        return isPhone();
    }

    public boolean isLeyuanEnabled() {
        return isPhone();
    }

    /**
     * The host's package inside the sandbox, otherwise the game's own package.
     */
    public String getPackageName() {
        return getSdk().getChannelPackage();
    }

    public String getHostPackageName() {
        return getPackageName();
    }

    public String getBoxPackageName() {
        return "com.meta.box";
    }

    public boolean isMetaAppInstalled() {
        return getSdk().isMetaBoxPresent();
    }

    public boolean isLeyuanInstalled() {
        return isMetaAppInstalled();
    }

    /**
     * Recommended games open in MetaBox, so they are offered only while it is installed.
     */
    public boolean isRecommendAvailable() {
        return isMetaAppInstalled();
    }

    public boolean isSupported() {
        return getSdk().isAppAuthAvailable();
    }

    public boolean isUpdateRequired() {
        return getSdk().isOldVersionInstalled();
    }

    public boolean isSdkInitialized() {
        return getState().isInitialized();
    }

    public boolean isReady() {
        return isSdkInitialized();
    }
}
