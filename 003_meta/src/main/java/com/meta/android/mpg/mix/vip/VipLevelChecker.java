/*
 * Decides whether the current user qualifies for the svip tier: svip must be enabled in the init
 * config, and the user's total must reach the configured threshold.
 */
package com.meta.android.mpg.mix.vip;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.shared.data.model.InitConfig;

public class VipLevelChecker {

    public static boolean isVipLevelEnough() {
        VipStatus userInfo = AccountManager.getInstance().getUserInfo();
        // With no user info the total counts as 0, so the check passes only if the threshold is 0.
        int vipLevel = userInfo != null ? userInfo.total : 0;
        int svipLevel = 0;
        InitConfig.SvipInfo vipRule = SdkCore.getInstance().getInitConfig().svip;
        // With no svip rule the threshold stays 0, so any total passes when svip is enabled; for
        // example, a total of 3 against a threshold of 5 fails.
        if (vipRule != null) {
            svipLevel = vipRule.threshold;
        }
        return SdkCore.getInstance().getInitConfig().isSvip() && vipLevel >= svipLevel;
    }
}
