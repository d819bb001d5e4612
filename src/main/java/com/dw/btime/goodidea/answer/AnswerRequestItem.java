/*
 * Holds one answer's question and answer ids, plus flags for deletion and for scrolling to
 * comments.
 */
package com.dw.btime.goodidea.answer;

public class AnswerRequestItem {
    public long qid;
    public long aid;
    public boolean isDeleted = false;
    public boolean scrollToComment = false;

    public AnswerRequestItem(long qid, long aid) {
        this.qid = qid;
        this.aid = aid;
    }
}
