package com.dw.btime.core.net;

/**
 * What an IHttpClient hands back: the API return code (0 is success), the HTTP status, and either
 * the parsed reply or the error that stopped the call.
 */
public class HttpResponse {
    private final int returnCode;
    private final int statusCode;
    private Object responseBody;
    private Throwable throwable;

    public HttpResponse(int returnCode, int statusCode, Object responseBody) {
        this.returnCode = returnCode;
        this.statusCode = statusCode;
        if (responseBody instanceof Throwable) {
            this.throwable = (Throwable) responseBody;
        } else {
            this.responseBody = responseBody;
        }
    }

    public HttpResponse(int returnCode, int statusCode, Throwable throwable) {
        this.returnCode = returnCode;
        this.statusCode = statusCode;
        this.throwable = throwable;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
