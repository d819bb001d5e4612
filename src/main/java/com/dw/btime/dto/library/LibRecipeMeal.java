/*
 * Groups a list of LibRecipe entries under an Integer meal code with a title and logTrackInfo; all
 * fields are read-only and the list is returned as stored.
 */
package com.dw.btime.dto.library;

import java.util.List;
import java.io.Serializable;

public class LibRecipeMeal implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LibRecipe> recipes;

    public List<LibRecipe> getRecipes() {
        return recipes;
    }

    private Integer meal;

    public Integer getMeal() {
        return meal;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
