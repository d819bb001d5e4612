package com.bravero.webser.service;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BaseService {

    /**
     * The uid of the user calling the current request (its "uid" parameter), or null.
     */
    protected Long getUID() {
        String uid = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                .getRequest().getParameter("uid");
        return uid == null ? null : Long.valueOf(uid);
    }
}
