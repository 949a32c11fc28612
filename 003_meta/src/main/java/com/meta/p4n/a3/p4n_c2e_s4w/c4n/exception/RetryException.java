package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A request that ran out of retries.
 */
public class RetryException extends __ErrorCodeException__ {

    public RetryException(String message, long code) {
        super(message, code);
    }
}
