/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.parenting.miniprogram;

import java.io.Serializable;

public class MiniProgramBaseCard implements Serializable {

    private static final long serialVersionUID = 1L;
}
