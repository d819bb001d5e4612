/*
 * Holds one buyer record for a list row, copied from a MallItemBuyerRecord plus the buyer's
 * UserData. The constructor and update follow the same rules: boxed fields are copied only when
 * non-null, so a missing value stays 0 on a new item or keeps its old value on update. createTime
 * is always replaced, even by null, and screen name and avatar are taken only when userData is
 * given.
 */
package com.dw.btime.mall.view;

import com.bravero.webser.mall.api.MallItemBuyerRecord;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.view.Common;

import java.util.Date;

public class MallBuyerRecordItem extends Common.Item {
    public long rid;
    public long numIId;
    public long uid;
    public String screenName;
    public int count;
    public String avatar;
    public String cachedFile;
    public Date createTime;
    public Object loadTag = null;
    public int loadState = 0;

    public MallBuyerRecordItem(MallItemBuyerRecord buyerRecord, UserData userData, int type) {
        super(type);
        if (buyerRecord != null) {
            if (buyerRecord.getId() != null) {
                rid = buyerRecord.getId();
            }
            if (buyerRecord.getNumIId() != null) {
                numIId = buyerRecord.getNumIId();
            }
            if (buyerRecord.getUid() != null) {
                uid = buyerRecord.getUid();
            }
            if (buyerRecord.getCount() != null) {
                count = buyerRecord.getCount();
            }
            createTime = buyerRecord.getCreateTime();
            // userData is read only inside the buyerRecord check, so a null record ignores it.
            if (userData != null) {
                screenName = userData.getScreenName();
                avatar = userData.getAvatar();
            }
        }
    }

    /**
     * Refreshes an existing item in place; a null buyerRecord changes nothing, even when userData
     * is given.
     */
    public void update(MallItemBuyerRecord buyerRecord, UserData userData) {
        if (buyerRecord != null) {
            if (buyerRecord.getId() != null) {
                rid = buyerRecord.getId();
            }
            if (buyerRecord.getNumIId() != null) {
                numIId = buyerRecord.getNumIId();
            }
            if (buyerRecord.getUid() != null) {
                uid = buyerRecord.getUid();
            }
            if (buyerRecord.getCount() != null) {
                count = buyerRecord.getCount();
            }
            createTime = buyerRecord.getCreateTime();
            if (userData != null) {
                screenName = userData.getScreenName();
                avatar = userData.getAvatar();
            }
        }
    }
}
