/*
 * Holds the data for one buyer comment row in a list, built on Common.Item with an item type. The
 * fields are public and filled by the list code. reset clears them, including the inherited id, so
 * an instance can be reused without carrying over the previous comment's values.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

import java.util.Date;
import java.util.List;

public class MallMommyBuyComment extends Common.Item {
    public boolean bottom;
    public String userName;
    public double rate;
    public List<PostPiece> content;
    public Date createTime;
    public List<MKeyValue> props;
    public Date babyBirthday;
    public int babyType;
    public String reply;
    public String replyName;
    public List<ActiListItem.ItemPhoto> photos;
    public String avatar;
    public int likeNum;
    public String logTrackInfo;
    public boolean isLiked;
    /**
     * Starts false and is cleared again by reset, together with isLiked and likeNum.
     */
    public boolean zaning = false;
    public ActiListItem.ItemPhoto avatarPhoto;

    public MallMommyBuyComment(int type) {
        super(type);
    }

    /**
     * Clears every field declared here plus the inherited id. The item type given to the
     * constructor is left unchanged.
     */
    public void reset() {
        this.bottom = false;
        this.id = 0;
        this.userName = null;
        this.rate = 0;
        this.content = null;
        this.createTime = null;
        this.props = null;
        this.babyBirthday = null;
        this.babyType = 0;
        this.reply = null;
        this.replyName = null;
        this.photos = null;
        this.avatar = null;
        this.likeNum = 0;
        this.logTrackInfo = null;
        this.isLiked = false;
        this.zaning = false;
        this.avatarPhoto = null;
    }

}
