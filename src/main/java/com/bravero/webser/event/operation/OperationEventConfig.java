/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package com.bravero.webser.event.operation;

import java.io.Serializable;

public class OperationEventConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
