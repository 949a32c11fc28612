package com.meta.android.mpg.foundation.readapk.payload;

import java.util.Map;

/**
 * Channel read from an APK, with the extra values packed beside it.
 */
public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }
}
