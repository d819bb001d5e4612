/*
 * Extends ParentingBaseCard with a note title, content, a source string and a Long noteId; each
 * has a getter only and is null until deserialized.
 */
package com.dw.btime.dto.parenting;

public class ParentingNoteCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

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
}
