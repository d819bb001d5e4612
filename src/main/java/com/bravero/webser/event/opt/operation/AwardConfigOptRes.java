/*
 * Response type that adds one AwardConfigOpt to what CommonRes carries; the field stays null until
 * setAwardConfigOpt is called.
 */
package com.bravero.webser.event.opt.operation;

import com.bravero.webser.commons.api.CommonRes;

public class AwardConfigOptRes extends CommonRes {

    private AwardConfigOpt awardConfigOpt;

    public AwardConfigOpt getAwardConfigOpt() {
        return awardConfigOpt;
    }

    public void setAwardConfigOpt(AwardConfigOpt awardConfigOpt) {
        this.awardConfigOpt = awardConfigOpt;
    }
}
