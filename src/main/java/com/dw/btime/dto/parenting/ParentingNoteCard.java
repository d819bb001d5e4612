package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingNoteCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String noteTitle;

    public String getNoteTitle() {
        return noteTitle;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private String source;

    public String getSource() {
        return source;
    }

    private Long noteId;

    public Long getNoteId() {
        return noteId;
    }

    private Boolean showTimeline;

    public Boolean getShowTimeline() {
        return showTimeline;
    }
}
