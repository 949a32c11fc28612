package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A download that finished in a status other than ACTIVE.
 */
public class UnexpectedStatusException extends __ErrorCodeException__ {

    public UnexpectedStatusException(String message, long code) {
        super(message, code);
    }
}
