/*
 * Serializable type declaring only its fixed serialVersionUID constant.
 */
package com.bravero.webser.idea.opt;

import java.io.Serializable;

public class QuestionOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
