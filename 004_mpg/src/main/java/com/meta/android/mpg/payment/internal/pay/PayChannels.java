/*
 * Maps payment channel types 1 and 2 to labels, icon names and a resolved type, and supplies fixed
 * QR code tips.
 */
package com.meta.android.mpg.payment.internal.pay;

import com.meta.android.mpg.mix.devicecheck.LdPlayerDetector;

/**
 * 支付渠道：展示文案、图标与可用性判断。
 * payChannelType: 1=支付宝, 2=微信
 */
public final class PayChannels {

    /**
     * Availability comes only from LdPlayerDetector and ignores the channel type.
     */
    public static boolean isPayAvailable() {
        return LdPlayerDetector.isLdPlayer();
    }

    public static boolean isSupportedChannel(int channelType) {
        return channelType == 2 || channelType == 1;
    }

    /**
     * Returns requestedLabel when showLabel is false or the type is neither 1 nor 2.
     */
    public static String channelLabel(int payChannelType, String requestedLabel, boolean showLabel) {
        if (!showLabel) {
            return requestedLabel;
        }
        if (payChannelType == 2) {
            return "微信扫码";
        }
        if (payChannelType == 1) {
            return "支付宝扫码";
        }
        return requestedLabel;
    }

    /**
     * Unknown types fall back to the type-1 icon name.
     */
    public static String channelIcon(int payChannelType) {
        if (payChannelType == 2) {
            return "mpg_icon_pay_channel_wx";
        }
        if (payChannelType == 1) {
            return "mpg_icon_pay_channel_ali";
        }
        return "mpg_icon_pay_channel_ali";
    }

    /**
     * Examples: aliCanPay false gives 4 for type 2 and 1 for type 1; aliCanPay true gives 2 for
     * types 1 and 2; type 3 always gives 1.
     */
    public static int resolveChannelType(int payChannelType, boolean aliCanPay) {
        if (!aliCanPay || !isSupportedChannel(payChannelType)) {
            return payChannelType == 2 ? 4 : 1;
        }
        return 2;
    }

    public static boolean isChannelEnabled(int payChannelType, boolean status) {
        return status && isSupportedChannel(payChannelType);
    }

    public static String qrValidityTip() {
        return "二维码15分钟内有效，请及时扫码支付";
    }

    public static String expiredTip() {
        return "二维码已过期";
    }

}
