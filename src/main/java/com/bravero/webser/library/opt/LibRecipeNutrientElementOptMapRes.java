/*
 * Wraps a map keyed by Integer in a CommonRes response; the map is stored and returned by
 * reference, and it stays null until setMap is called.
 */
package com.bravero.webser.library.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.Map;

public class LibRecipeNutrientElementOptMapRes extends CommonRes {
    private Map<Integer, LibRecipeNutrientElementOpt> map;

    public Map<Integer, LibRecipeNutrientElementOpt> getMap() {
        return map;
    }

    public void setMap(Map<Integer, LibRecipeNutrientElementOpt> map) {
        this.map = map;
    }
}
