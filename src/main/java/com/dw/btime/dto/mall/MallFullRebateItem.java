package com.dw.btime.dto.mall;

import java.io.Serializable;

/**
 * Serializable wrapper around one MallFullRebateModel, returned as the same stored object and null
 * when absent.
 */
public class MallFullRebateItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private MallFullRebateModel model;

    public MallFullRebateModel getModel() {
        return model;
    }
}
