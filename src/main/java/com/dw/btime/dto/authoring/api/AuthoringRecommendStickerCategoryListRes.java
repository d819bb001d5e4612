/*
 * Response that adds a list of AuthoringRecommendStickerCategory entries to CommonRes; the getter
 * returns the stored list object itself.
 */
package com.dw.btime.dto.authoring.api;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AuthoringRecommendStickerCategoryListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<AuthoringRecommendStickerCategory> categories;

    public List<AuthoringRecommendStickerCategory> getCategories() {
        return categories;
    }
}
