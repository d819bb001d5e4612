/*
 * Empty Serializable type with only its serialVersionUID constant.
 */
package com.bravero.webser.community.api;

import java.io.Serializable;

public class ExpertUser implements Serializable {

    private static final long serialVersionUID = 1L;
}
