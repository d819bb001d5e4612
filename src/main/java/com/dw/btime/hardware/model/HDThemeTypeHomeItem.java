/*
 * Copies the current type, the recommended and more album data, and the type list from a theme
 * home response into public fields. A null response leaves all four null, and there is no later
 * update method.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.theme.HDThemeAlbumListData;
import com.dw.btime.dto.hardware.theme.HDThemeType;
import com.dw.btime.dto.hardware.theme.HDThemeTypeHomeRes;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class HDThemeTypeHomeItem extends BaseItem {
    public Integer currentType;
    public HDThemeAlbumListData recommendData;
    public HDThemeAlbumListData moreData;
    public List<HDThemeType> types;

    public HDThemeTypeHomeItem(int type, HDThemeTypeHomeRes themeTypeHomeRes){
        super(type);
        if(themeTypeHomeRes != null){
            this.currentType = themeTypeHomeRes.getCurrentType();
            this.recommendData = themeTypeHomeRes.getRecommendData();
            this.moreData = themeTypeHomeRes.getMoreData();
            this.types = themeTypeHomeRes.getTypes();
        }

    }
}
