package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A download that never left the INACTIVE status.
 */
public class InactiveStatusException extends __ErrorCodeException__ {

    public InactiveStatusException(String message, long code) {
        super(message, code);
    }
}
