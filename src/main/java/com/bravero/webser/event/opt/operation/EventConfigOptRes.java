/*
 * Response type extending CommonRes with a single EventConfigOpt payload; getConfigOpt returns
 * null until setConfigOpt has stored a value.
 */
package com.bravero.webser.event.opt.operation;

import com.bravero.webser.commons.api.CommonRes;

public class EventConfigOptRes extends CommonRes {
    private EventConfigOpt configOpt;

    public EventConfigOpt getConfigOpt() {
        return configOpt;
    }

    public void setConfigOpt(EventConfigOpt configOpt) {
        this.configOpt = configOpt;
    }
}
