/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.workbench;

import java.io.Serializable;

public class SaleTopicScene implements Serializable {

    private static final long serialVersionUID = 1L;
}
