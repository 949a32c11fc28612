package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * An error thrown while the result was being delivered.
 */
public class BeforeCompleteException extends __ErrorCodeException__ {

    public BeforeCompleteException(Throwable cause, long code) {
        super(cause, code);
    }
}
