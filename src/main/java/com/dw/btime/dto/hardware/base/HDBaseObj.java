/*
 * Serializable class with only a serialVersionUID and no instance state.
 */
package com.dw.btime.dto.hardware.base;

import java.io.Serializable;

public class HDBaseObj implements Serializable {

    private static final long serialVersionUID = 1L;
}
