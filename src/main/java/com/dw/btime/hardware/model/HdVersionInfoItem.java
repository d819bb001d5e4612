/*
 * Holds an app name, a version string and a list of content lines from an HDVersionInfo. The
 * constructor fills them through update, which can also refresh the item later.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.common.HDVersionInfo;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class HdVersionInfoItem extends BaseItem {
    private String appName;
    private String version;
    private List<String> contents;

    public HdVersionInfoItem(int type, HDVersionInfo mHDVersionInfo) {
        super(type);
        update(mHDVersionInfo);
    }

    public void update(HDVersionInfo mHDVersionInfo) {
        if (mHDVersionInfo == null) {
            // A null argument leaves all three fields unchanged, which on a new item means they
            // stay null.
            return;
        }
        this.appName = mHDVersionInfo.getAppName();
        this.version = mHDVersionInfo.getVersion();
        // Keeps the list reference returned by getContents; no copy is made here.
        this.contents = mHDVersionInfo.getContents();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
