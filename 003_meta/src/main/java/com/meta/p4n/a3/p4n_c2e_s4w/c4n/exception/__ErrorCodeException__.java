package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Base of the download errors: an exception carrying a numeric code.
 */
public class __ErrorCodeException__ extends Exception {

    private final long code;

    public __ErrorCodeException__(String message, long code) {
        super(message);
        this.code = code;
    }

    public __ErrorCodeException__(Throwable cause, long code) {
        super(cause);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
