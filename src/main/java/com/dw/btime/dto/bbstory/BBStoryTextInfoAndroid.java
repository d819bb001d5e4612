/*
 * Serializable text block description with content and secondContent strings, a
 * BBStoryFontDataAndroid font, a type, a source, and Integer fields for fromPhotoIndex,
 * showFileDate, text_fileStartIndex and text_fileLength.
 */
package com.dw.btime.dto.bbstory;

import java.io.Serializable;

public class BBStoryTextInfoAndroid implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This length and the start index below are, with content and secondContent, the only fields
     * that have setters. Nothing here checks that they are non-negative or that they stay within
     * any range.
     */
    private Integer text_fileLength;

    public Integer getText_fileLength() {
        return text_fileLength;
    }

    public void setText_fileLength(Integer text_fileLength) {
        this.text_fileLength = text_fileLength;
    }

    private Integer text_fileStartIndex;

    public Integer getText_fileStartIndex() {
        return text_fileStartIndex;
    }

    public void setText_fileStartIndex(Integer text_fileStartIndex) {
        this.text_fileStartIndex = text_fileStartIndex;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String secondContent;

    public String getSecondContent() {
        return secondContent;
    }

    public void setSecondContent(String secondContent) {
        this.secondContent = secondContent;
    }

    private BBStoryFontDataAndroid font;

    public BBStoryFontDataAndroid getFont() {
        return font;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer fromPhotoIndex;

    public Integer getFromPhotoIndex() {
        return fromPhotoIndex;
    }

    /**
     * showFileDate is an Integer rather than a boolean and may be null, so handle a null value
     * apart from any numeric one.
     */
    private Integer showFileDate;

    public Integer getShowFileDate() {
        return showFileDate;
    }
}
