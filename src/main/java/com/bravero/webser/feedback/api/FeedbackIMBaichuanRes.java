/*
 * Extends CommonRes with one user field of type FeedbackIMBaichuan, which is read and written
 * through a plain getter and setter.
 */
package com.bravero.webser.feedback.api;

import com.bravero.webser.commons.api.CommonRes;

public class FeedbackIMBaichuanRes extends CommonRes {
    private static final long serialVersionUID = 1562042386046050103L;
    private FeedbackIMBaichuan user;

    public FeedbackIMBaichuan getUser() {
        return user;
    }

    public void setUser(FeedbackIMBaichuan user) {
        this.user = user;
    }
}
