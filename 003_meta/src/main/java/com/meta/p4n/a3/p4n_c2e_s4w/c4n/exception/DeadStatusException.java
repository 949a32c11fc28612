package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A download that ended in the DEAD status.
 */
public class DeadStatusException extends __ErrorCodeException__ {

    public DeadStatusException(String message, long code) {
        super(message, code);
    }
}
