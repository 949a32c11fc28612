package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A bad url, a hash mismatch or another invalid input.
 */
public class InvalidException extends __ErrorCodeException__ {

    public InvalidException(String message, long code) {
        super(message, code);
    }

    public InvalidException(Throwable cause, long code) {
        super(cause, code);
    }
}
