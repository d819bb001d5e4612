/*
 * Groups two optional parts of a file's extra information, a DetectInfo from the file API library
 * and a LocationInfo, each exposed through a getter only.
 */
package com.dw.btime.dto.file;

import com.bravero.webser.file.api.DetectInfo;
import java.io.Serializable;

public class FileExtInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetectInfo detectInfo;

    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    private LocationInfo locationInfo;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }
}
