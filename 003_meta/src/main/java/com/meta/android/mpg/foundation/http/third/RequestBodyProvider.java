package com.meta.android.mpg.foundation.http.third;

/**
 * Supplies the body text of an HttpRequester request.
 */
public interface RequestBodyProvider {

    String getBody();
}
