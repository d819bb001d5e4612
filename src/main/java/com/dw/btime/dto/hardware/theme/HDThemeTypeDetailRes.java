/*
 * CommonRes response holding two HDThemeAlbumListData pages, moreDatas and recommendDatas. Either
 * may be null, and each carries its own listId, startId and startIndex.
 */
package com.dw.btime.dto.hardware.theme;

import com.bravero.webser.commons.api.CommonRes;

public class HDThemeTypeDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private HDThemeAlbumListData moreDatas;

    public HDThemeAlbumListData getMoreDatas() {
        return moreDatas;
    }

    private HDThemeAlbumListData recommendDatas;

    public HDThemeAlbumListData getRecommendDatas() {
        return recommendDatas;
    }
}
