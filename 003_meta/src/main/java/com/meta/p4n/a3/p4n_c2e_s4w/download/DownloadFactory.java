package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.message.RequestBuilder;

import java.util.HashMap;

public class DownloadFactory {
    static {
        new HashMap<>();
    }

    /**
     * Each call returns a new, independent DownloadRequest.
     */
    public static RequestBuilder build() {
        return new DownloadRequest();
    }
}
