package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Segment data that could not be encoded into the temp file footer.
 */
public class BytesException extends __ErrorCodeException__ {

    public BytesException(String message, long code) {
        super(message, code);
    }
}
