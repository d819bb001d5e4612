/*
 * Serializable request body with modelId, num and numIId. It declares setters only, so values set
 * here cannot be read back through this class.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class GoodsAddReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    private Integer num;

    public void setNum(Integer num) {
        this.num = num;
    }

    private Long numIId;

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }
}
