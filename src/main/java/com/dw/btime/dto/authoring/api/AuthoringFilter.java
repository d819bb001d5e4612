package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

public class AuthoringFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ftId;

    public Long getFtId() {
        return ftId;
    }

    private String propertyFile;

    public String getPropertyFile() {
        return propertyFile;
    }

    private Integer defaultIntensity;

    public Integer getDefaultIntensity() {
        return defaultIntensity;
    }

    public void setDefaultIntensity(Integer defaultIntensity) {
        this.defaultIntensity = defaultIntensity;
    }

    private Long filterAlgId;

    public Long getFilterAlgId() {
        return filterAlgId;
    }
}
