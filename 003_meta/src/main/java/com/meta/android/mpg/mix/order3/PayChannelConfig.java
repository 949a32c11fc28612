/*
 * Process-wide holder for a list of pay channel types and a PayOrder, created lazily with
 * double-checked locking. Both fields are public and can be changed, and nothing in this class
 * fills them.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.lecoin.PayOrder;

import java.util.ArrayList;
import java.util.List;

public class PayChannelConfig {
    private static PayChannelConfig instance = null;

    public List<Integer> channelTypes = new ArrayList<>();

    public PayOrder channelInfo;

    private PayChannelConfig() {

    }

    public final static PayChannelConfig getInstance() {
        if (instance == null) {
            synchronized (PayChannelConfig.class) {
                if (instance == null) {
                    instance = new PayChannelConfig();
                }
            }
        }
        return instance;
    }

}
