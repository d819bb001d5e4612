/*
 * Builds the list-row form of one comment from its server Comment, copying ids, owner, type and
 * reply target. Null boxed ids and type leave their fields at 0. Text for type 1 is kept as given;
 * any other type is cut to 140 characters and turned into smiley spans once, in the constructor.
 * update refreshes the other fields but leaves the display text as it was.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.SmileyParser;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;

import java.util.Date;

/**
 * Display form of one class-activity comment. Type 1 comments keep their raw text; others are cut
 * to 140 characters and get smiley spans.
 */
public class CommentItem extends BaseItem {
    public long cid;
    public long actid;
    public long owner;
    public Date createTime;
    public String ownerName;
    public CharSequence text;
    public int commentType;
    public String replyto;
    public String replytoName;
    public boolean isToolong;
    public String oriText;
    public boolean isAfterMore;
    public boolean first = false;

    public CommentItem(int type, Comment comment, boolean isAfterMore, Context context) {
        super(type);
        this.isAfterMore = isAfterMore;
        if (comment != null) {
            if (comment.getId() != null)
                cid = comment.getId();
            if (comment.getActid() != null)
                this.actid = comment.getActid();
            if (comment.getOwner() != null)
                owner = comment.getOwner();
            this.createTime = comment.getCreateTime();
            this.ownerName = comment.getOwnerName();
            // The key comes from cid, which is still 0 if the comment had no id.
            key = createKey(cid);
            if (comment.getType() != null)
                this.commentType = comment.getType();
            // Type 1 text is not shortened or given smiley spans, and oriText stays null.
            if (commentType == 1) {
                this.isToolong = false;
                this.text = comment.getText();
            } else {
                // A null text is treated as empty, so length and substring below never see null.
                oriText = comment.getText() != null ? comment.getText() : "";
                this.isToolong = (oriText.length() > 140);
                String str;
                if (isToolong) {
                    // For a 200-character text, this keeps the first 137 characters and adds three
                    // dots, 140 in all, which matches the limit being tested.
                    str = oriText.substring(0, 137) + "...";
                } else {
                    str = oriText;
                }
                // Smiley spans are added after the cut, so they only cover the characters that are
                // shown.
                text = SmileyParser.getInstance().addSmileySpans(context, str, false);
            }
            this.replyto = comment.getReplyto();
            this.replytoName = comment.getReplytoName();
            // A missing reply name becomes an empty string, so the UI never gets null; otherwise
            // it is replaced with the formatted reply string.
            if (TextUtils.isEmpty(this.replytoName)) {
                this.replytoName = "";
            } else {
                this.replytoName = Utils.getReplyNameString(context, this.replytoName, this.replyto);
            }
        }
    }

    /**
     * Refreshes the ids, owner, type and reply fields; the text keeps its first value.
     */
    public void update(Comment comment, Context context) {
        // createTime, key, oriText and isToolong are not touched either, so the row keeps its
        // first identity and length state.
        if (comment != null) {
            if (comment.getId() != null)
                cid = comment.getId();
            if (comment.getActid() != null)
                this.actid = comment.getActid();
            if (comment.getOwner() != null)
                owner = comment.getOwner();
            this.ownerName = comment.getOwnerName();
            if (comment.getType() != null)
                this.commentType = comment.getType();
            this.replyto = comment.getReplyto();
            this.replytoName = comment.getReplytoName();
            if (TextUtils.isEmpty(this.replytoName)) {
                this.replytoName = "";
            } else {
                this.replytoName = Utils.getReplyNameString(context, this.replytoName, this.replyto);
            }
        }
    }
}
