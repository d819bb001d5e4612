/*
 * Empty Serializable type with serialVersionUID as its only member.
 */
package com.bravero.webser.community.opt;

import java.io.Serializable;

public class PostWithEditLog implements Serializable {

    private static final long serialVersionUID = 1L;
}
