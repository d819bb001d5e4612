/*
 * Read-only metadata for one file: a Long fid, height and width, a type code, size, duration,
 * upload and original times, a GPS text, a secret string, an Integer orgFid and a FileExtInfo
 * holding detection and location details. Every field is boxed and has a getter only, so nothing
 * in this class sets them and any getter may return null.
 */
package com.dw.btime.dto.file;

import java.util.Date;
import java.io.Serializable;

public class FileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fid;

    public Long getFid() {
        return fid;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    private Integer width;

    public Integer getWidth() {
        return width;
    }

    private Integer fileType;

    public Integer getFileType() {
        return fileType;
    }

    /**
     * The getter hands back the stored Date object itself, so a caller that mutates it also
     * changes this record.
     */
    private Date uploadTime;

    public Date getUploadTime() {
        return uploadTime;
    }

    private Long size;

    public Long getSize() {
        return size;
    }

    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    private FileExtInfo extInfo;

    public FileExtInfo getExtInfo() {
        return extInfo;
    }

    private String gpsInfo;

    public String getGpsInfo() {
        return gpsInfo;
    }

    private Date origTime;

    public Date getOrigTime() {
        return origTime;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private Integer orgFid;

    public Integer getOrgFid() {
        return orgFid;
    }
}
