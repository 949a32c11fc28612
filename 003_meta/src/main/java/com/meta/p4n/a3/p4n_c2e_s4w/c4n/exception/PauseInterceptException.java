/*
 * Interrupt exception that marks a pause and passes the interrupted index to its parent.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class PauseInterceptException extends InterruptException{

    public PauseInterceptException(long index) {
        super(index);
    }
}
