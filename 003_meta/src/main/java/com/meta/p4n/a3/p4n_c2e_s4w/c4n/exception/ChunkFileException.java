package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A chunk file whose file pointer is not valid.
 */
public class ChunkFileException extends __ErrorCodeException__ {

    public ChunkFileException(String message, long code) {
        super(message, code);
    }
}
