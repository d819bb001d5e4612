/*
 * Response wrapper carrying one OperationEventConfig on top of CommonRes; config is null until
 * setConfig is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class OperationEventConfigRes extends CommonRes {
    private OperationEventConfig config;


    public OperationEventConfig getConfig() {
        return config;
    }

    public void setConfig(OperationEventConfig config) {
        this.config = config;
    }
}
