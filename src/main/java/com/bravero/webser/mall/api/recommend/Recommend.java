/*
 * Declares no fields besides its serialization version, so instances hold no state.
 */
package com.bravero.webser.mall.api.recommend;

import java.io.Serializable;

public class Recommend implements Serializable {

    private static final long serialVersionUID = 1L;
}
