/*
 * Response body extending CommonRes that carries a list of OptMsgExcelMatchInfo records plus a
 * separate count.
 */
package com.bravero.webser.msg.opt;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.msg.model.OptMsgExcelMatchInfo;

import java.util.List;

public class OptMsgExcelMatchInfoListRes extends CommonRes {
    private List<OptMsgExcelMatchInfo> infos;
    /**
     * Set independently of infos, and nothing here keeps it equal to infos.size().
     */
    private Integer count;

    public List<OptMsgExcelMatchInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<OptMsgExcelMatchInfo> infos) {
        this.infos = infos;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
