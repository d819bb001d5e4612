/*
 * Response type extending CommonRes that carries a list of FeedBackTypeInfo in infos; the list is
 * null until setInfos is called.
 */
package com.bravero.webser.feedback.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class FeedBackTypeInfoListRes extends CommonRes {
    private List<FeedBackTypeInfo> infos;

    public List<FeedBackTypeInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FeedBackTypeInfo> infos) {
        this.infos = infos;
    }
}
