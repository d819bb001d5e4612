/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.parentassist.api;

import java.io.Serializable;

public class AssistantGrowthField implements Serializable {

    private static final long serialVersionUID = 1L;
}
