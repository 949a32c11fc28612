package com.meta.p4n.a3.p4n_c2e_s4w.download;

import java.util.HashMap;

public class DownloadFactory {
    static {
        new HashMap<>();
    }

    /**
     * Each call returns a new, independent DownloadBuilder.
     */
    public static MessageProvider create() {
        return new DownloadBuilder();
    }
}
