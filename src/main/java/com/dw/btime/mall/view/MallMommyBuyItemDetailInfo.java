/*
 * Holds the detail section of a sale item for a typed list row: detail images, key-value
 * parameters, a global flag with its tip, and comment counts; reset returns each field to null,
 * false or zero for reuse.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.view.Common;

import java.util.List;

public class MallMommyBuyItemDetailInfo extends Common.Item {

    public MallMommyBuyItemDetailInfo(int type) {
        super(type);
    }

    public List<MallItemImg> detailImgList;
    public List<MKeyValue> params;
    public boolean global;
    public String globalTip;
    public int commentCount;
    public int goodCommentCount;

    public void reset() {
        detailImgList = null;
        params = null;
        global = false;
        globalTip = null;
        commentCount = 0;
        goodCommentCount = 0;
    }

}
