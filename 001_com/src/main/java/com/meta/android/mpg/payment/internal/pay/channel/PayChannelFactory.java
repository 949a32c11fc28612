package com.meta.android.mpg.payment.internal.pay.channel;

/**
 * "alipay" gives the Alipay channel, "wxpay" the WeChat Pay channel.
 */
public final class PayChannelFactory {

    public static PayChannel getChannel(String type) {
        if ("alipay".equals(type)) {
            return AlipayChannel.getInstance();
        }
        return WxPayChannel.getInstance();
    }
}
