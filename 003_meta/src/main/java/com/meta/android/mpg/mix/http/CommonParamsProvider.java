/*
 * Merges request header values from every registered ParamsProvider into one map through a single
 * shared instance. HttpClient.doRequest uses getParams as its base header map and then lays each
 * request's own headers over it, so only providers added with addProvider before a request
 * contribute to it.
 */
package com.meta.android.mpg.mix.http;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The provider of common params
 */
public class CommonParamsProvider implements ParamsProvider {

    private static CommonParamsProvider instance;
    /**
     * Created on the first addProvider call; until then getParams returns an empty map. Adding the
     * same provider twice keeps one entry.
     */
    private Set<ParamsProvider> providers;

    private CommonParamsProvider() {
    }

    public static CommonParamsProvider getInstance() {
        if (instance == null) {
            synchronized (CommonParamsProvider.class) {
                if (instance == null) {
                    instance = new CommonParamsProvider();
                }
            }
        }
        return instance;
    }

    public void addProvider(ParamsProvider provider) {
        if (providers == null) {
            providers = new HashSet<>();
        }
        providers.add(provider);
    }

    @Override
    public Map<String, String> getParams() {
        // A new map on each call, so HttpClient can add headers to it without touching the
        // providers' maps.
        Map<String, String> params = new HashMap<>();
        if (providers != null) {
            Map<String, String> result;
            for (ParamsProvider provider : providers) {
                result = provider.getParams();
                if (result != null) {
                    // When two providers give the same key, the one the HashSet iterates later
                    // wins, and that order is unspecified.
                    params.putAll(result);
                }
            }
        }
        return params;
    }
}
