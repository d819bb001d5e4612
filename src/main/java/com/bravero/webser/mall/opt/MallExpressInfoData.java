/*
 * Pairs one parcel record with the log of changes made to it, so a caller gets both in one object.
 * It does not implement Serializable.
 */
package com.bravero.webser.mall.opt;

import java.util.List;

/**
 * 包裹信息数据
 *
 */

public class MallExpressInfoData {
    private MallExpressInfo info; //包裹信息

    /**
     * logs is null until set. An empty list and null mean different things to callers that iterate
     * over it.
     */
    private List<MallExpressInfoReasonLog> logs; //包裹信息修改记录

    public MallExpressInfo getInfo() {
        return info;
    }

    public void setInfo(MallExpressInfo info) {
        this.info = info;
    }

    public List<MallExpressInfoReasonLog> getLogs() {
        return logs;
    }

    public void setLogs(List<MallExpressInfoReasonLog> logs) {
        this.logs = logs;
    }
}
