/*
 * Response extending CommonRes that wraps a single LibRecipe, returned by getData and null when
 * unset.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private LibRecipe data;

    public LibRecipe getData() {
        return data;
    }
}
