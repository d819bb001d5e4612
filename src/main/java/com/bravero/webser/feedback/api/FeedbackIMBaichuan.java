/*
 * Serializable type declaring only its fixed serialVersionUID and no fields.
 */
package com.bravero.webser.feedback.api;

import java.io.Serializable;

public class FeedbackIMBaichuan implements Serializable {

    private static final long serialVersionUID = 1L;
}
