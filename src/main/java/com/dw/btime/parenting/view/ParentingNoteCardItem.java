/*
 * Holds a parenting note card's display values: tracking info, note id, title, content and source.
 * The constructor and update copy these the same way. A null card leaves the fields unchanged, and
 * a missing note id becomes 0.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingNoteCard;

public class ParentingNoteCardItem extends ParentingBaseCardItem{
    public String logTrackInfo;
    public long nid;
    public String title;
    public String content;
    public String source;

    public ParentingNoteCardItem(int type, ParentingNoteCard card) {
        super(type, card);
        if (card != null) {
            logTrackInfo = card.getLogTrackInfo();
            title = card.getNoteTitle();
            content = card.getContent();
            source = card.getSource();
            // The null check keeps the unboxing of the note id from throwing.
            nid = card.getNoteId() == null ? 0 : card.getNoteId();
        }
    }

    public void update(ParentingNoteCard card) {
        if (card != null) {
            logTrackInfo = card.getLogTrackInfo();
            title = card.getNoteTitle();
            content = card.getContent();
            source = card.getSource();
            nid = card.getNoteId() == null ? 0 : card.getNoteId();
        }
    }
}
