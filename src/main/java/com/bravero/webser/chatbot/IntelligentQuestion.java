/*
 * Empty Serializable type declaring nothing but serialVersionUID 1.
 */
package com.bravero.webser.chatbot;

import java.io.Serializable;

public class IntelligentQuestion implements Serializable {

    private static final long serialVersionUID = 1L;
}
