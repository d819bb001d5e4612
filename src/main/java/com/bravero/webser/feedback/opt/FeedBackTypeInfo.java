/*
 * Serializable type with a fixed serialVersionUID and no other members.
 */
package com.bravero.webser.feedback.opt;

import java.io.Serializable;

public class FeedBackTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
