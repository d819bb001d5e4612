/*
 * Serializable type declaring nothing beyond its fixed serialVersionUID.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;

public class LibRecipeNutrientElementOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
