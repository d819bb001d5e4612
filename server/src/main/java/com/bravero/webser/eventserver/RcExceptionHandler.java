/*
 * Turns an RcException thrown by a controller into an ordinary response body carrying its return
 * code and message.
 */
package com.bravero.webser.eventserver;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.exception.RcException;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Answers a request ended by an RcException with its return code.
 */
@ControllerAdvice
public class RcExceptionHandler {

    @ExceptionHandler(RcException.class)
    @ResponseBody
    public CommonRes handle(RcException e) {
        // No response status is set, so the reply stays HTTP 200 and callers read the failure from
        // rc.
        return CommonRes.retError(e.getRc(), e.getMessage());
    }
}
