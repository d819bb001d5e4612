/*
 * CommonRes response combining a moreData page and a recommendData page of HDThemeAlbumListData
 * with a list of HDThemeType entries and an Integer currentType. Its accessors are the singular
 * getMoreData and getRecommendData, whereas HDThemeTypeDetailRes uses getMoreDatas and
 * getRecommendDatas.
 */
package com.dw.btime.dto.hardware.theme;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class HDThemeTypeHomeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private HDThemeAlbumListData moreData;

    public HDThemeAlbumListData getMoreData() {
        return moreData;
    }

    private HDThemeAlbumListData recommendData;

    public HDThemeAlbumListData getRecommendData() {
        return recommendData;
    }

    private Integer currentType;

    public Integer getCurrentType() {
        return currentType;
    }

    private List<HDThemeType> types;

    public List<HDThemeType> getTypes() {
        return types;
    }
}
