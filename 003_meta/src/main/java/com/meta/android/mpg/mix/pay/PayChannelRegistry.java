/*
 * Maps pay-way codes to channel singletons: 1 is Alipay, 2 is the web page, 16 is the mock and 32
 * is coin.
 */
package com.meta.android.mpg.mix.pay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付渠道注册表。 根据支付方式获取 PayChannel，未注册的支付方式返回空实现
 */
public class PayChannelRegistry {

    private static Map<Integer, PayChannel> channels = new ConcurrentHashMap<>();

    static {
        channels.put(2, WebPayChannel.getInstance());
        channels.put(1, AlipayPayChannel.getInstance());
        channels.put(16, MockPayChannel.getInstance());
        channels.put(32, CoinPayChannel.getInstance());
    }

    public static PayChannel getChannel(int payWay) {
        if (channels.containsKey(payWay)) {
            return channels.get(payWay);
        } else {
            // Each call with an unregistered code gets a new NoopPayChannel, so a payment with an
            // unknown code never calls back.
            return new NoopPayChannel();
        }
    }

}
