// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: the engine's exception, with an error code.
package com.dw.btve.common;

public class TException extends Exception {
    public static final int ERR_GENERAL = -1;
    public static final int ERR_INVALID_PARAM = -2;
    public static final int ERR_NOT_INIT = -3;
    public static final int ERR_INIT = -4;
    public static final int ERR_REINIT = -5;

    private final int errorCode;

    public TException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static TException exception(String message) {
        return new TException(ERR_GENERAL, message);
    }

    public static TException exception(int errorCode) {
        return new TException(errorCode, "engine error " + errorCode);
    }

    public static TException invalidParamException() {
        return new TException(ERR_INVALID_PARAM, "invalid parameter");
    }

    public static TException notInitException() {
        return new TException(ERR_NOT_INIT, "not initialized");
    }

    public static TException initException() {
        return new TException(ERR_INIT, "initialization failed");
    }

    public static TException reInitException() {
        return new TException(ERR_REINIT, "already initialized");
    }
}
