package com.meta.android.mpg.foundation.http.third;

/**
 * Base of the request bodies given to HttpEngine.
 */
public abstract class HttpBody implements HttpEngine.Body {

    @Override
    public abstract String getContent();
}
