/*
 * Read-only description of one submission type: an Integer type, its typeDes text, a
 * serverDefinate value and a status. All are null until populated.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class HomeWorkSubmitType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String typeDes;

    public String getTypeDes() {
        return typeDes;
    }

    /**
     * Spelled serverDefinate, as in LitClassOptionData; accessor names follow that spelling.
     */
    private Integer serverDefinate;

    public Integer getServerDefinate() {
        return serverDefinate;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
