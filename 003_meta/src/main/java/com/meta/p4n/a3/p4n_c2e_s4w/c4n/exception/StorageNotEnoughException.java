package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Too little free storage for the file being downloaded.
 */
public class StorageNotEnoughException extends __ErrorCodeException__ {

    public StorageNotEnoughException(String message, long code) {
        super(message, code);
    }
}
