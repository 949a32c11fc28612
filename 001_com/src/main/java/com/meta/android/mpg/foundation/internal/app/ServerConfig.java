package com.meta.android.mpg.foundation.internal.app;

/**
 * Which platform server the SDK talks to. Only the domestic one is known to this SDK (its
 * endpoints, texts and real-name rules are all domestic), so isOverseas is always false.
 */
public final class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    private ServerConfig() {
    }

    public boolean isOverseas() {
        return false;
    }
}
