package com.dw.btime.dto.library;

import java.io.Serializable;

public class LibRecipeNutrientPlan implements Serializable {

    private static final long serialVersionUID = 1L;
}
