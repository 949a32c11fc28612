/*
 * Builds an encrypted request body for HttpClient.postText: the params are serialised to JSON and
 * encrypted with a key taken from the given string, which postText fills with the resolved only
 * id.
 */
package com.meta.android.mpg.mix.http;

import com.meta.android.mpg.foundation.http.third.HttpBody;
import com.meta.android.mpg.mix.util3.CipherUtils;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.StringSampler;

import java.util.Map;

/**
 * The encrypted json body facade wrapper
 */
public class EncryptedBody extends HttpBody {

    private Map<String, Object> params;
    private String key;

    public EncryptedBody(String key, Map<String, Object> params) {
        this.params = params;
        this.key = key;
    }

    /**
     * Get request post body
     */
    @Override
    public String getContent() {
        // The cipher key is sampled from key by sampleEvenChars with length 16; a null result
        // becomes an empty body.
        String data = CipherUtils.encrypt(JsonUtils.toJson(params), StringSampler.sampleEvenChars(key, 16));
        return data == null ? "" : data;
    }
}
