/*
 * Serializable holder of one categoryId, read through its only getter.
 */
package com.bravero.webser.library.api;

import java.io.Serializable;

public class CategoryBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer categoryId;

    public Integer getCategoryId() {
        return categoryId;
    }
}
