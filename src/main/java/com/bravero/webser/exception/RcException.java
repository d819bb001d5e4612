package com.bravero.webser.exception;

/**
 * Ends a request with the return code rc.
 */
public class RcException extends RuntimeException {
    private final int rc;

    public RcException(int rc) {
        super("rc " + rc);
        this.rc = rc;
    }

    public int getRc() {
        return rc;
    }
}
