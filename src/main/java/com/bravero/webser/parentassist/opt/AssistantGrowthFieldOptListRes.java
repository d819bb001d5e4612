/*
 * Response wrapper adding a list of AssistantGrowthFieldOpt to CommonRes; the list reference is
 * stored as given and may be null.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantGrowthFieldOptListRes extends CommonRes {
    private List<AssistantGrowthFieldOpt> list;

    public List<AssistantGrowthFieldOpt> getList() {
        return list;
    }

    public void setList(List<AssistantGrowthFieldOpt> list) {
        this.list = list;
    }
}
