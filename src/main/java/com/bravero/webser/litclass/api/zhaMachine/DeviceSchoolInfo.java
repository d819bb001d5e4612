/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package com.bravero.webser.litclass.api.zhaMachine;

import java.io.Serializable;

public class DeviceSchoolInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
