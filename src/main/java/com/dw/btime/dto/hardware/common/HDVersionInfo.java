/*
 * Holds an app name, a version string and a list of content strings, all read-only. The version is
 * plain text, so nothing here compares versions.
 */
package com.dw.btime.dto.hardware.common;

import java.util.List;
import java.io.Serializable;

public class HDVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;

    public String getAppName() {
        return appName;
    }

    private String version;

    public String getVersion() {
        return version;
    }

    private List<String> contents;

    public List<String> getContents() {
        return contents;
    }
}
