/*
 * Holds one parenting reading card's display data, copied from a ParentingReading with nulls
 * turned into 0 or empty strings. The constructor builds the item's key from the reading id and,
 * when a head picture is present, creates an image FileItem for it. update refreshes the fields in
 * place and rebuilds that FileItem only when the picture string changes, reusing the key set at
 * construction.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingReading;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class ParentingReadingItem extends BaseItem {
    public int cardIndex;
    public long rid;
    public String title;
    public String des;
    public String headPic;
    public String qbb6url;
    public String logTrackInfo;
    public boolean isLast;
    public String ageTarget;
    public long puId;


    public ParentingReadingItem(int itemType) {
        super(itemType);
    }

    public ParentingReadingItem(int itemType, ParentingReading reading, int cardIndex, long puId) {
        super(itemType);
        this.cardIndex = cardIndex;
        this.puId = puId;
        if (reading != null) {
            logTrackInfo = reading.getLogTrackInfo();
            // A null rid becomes 0, so the key built below is then created from 0.
            rid = reading.getRid() == null ? 0 : reading.getRid();
            title = reading.getTitle() == null ? "" : reading.getTitle();
            des = reading.getDes() == null ? "" : reading.getDes();
            qbb6url = reading.getQbb6Url() == null ? "" : reading.getQbb6Url();
            ageTarget = reading.getAgeTarget() == null ? "" : reading.getAgeTarget();
            headPic = reading.getHeadPic() == null ? "" : reading.getHeadPic();
            key = createKey(rid);
            // avatarItem is not assigned here when the picture is empty.
            if (!TextUtils.isEmpty(headPic)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                // A string containing "http" is used as a direct URL; anything else is handed to
                // the FileItem as serialized file data.
                if (headPic.contains("http")) {
                    avatarItem.url = headPic;
                } else {
                    avatarItem.gsonData = headPic;
                }
            }
        }
    }

    /**
     * A null reading still updates cardIndex and puId but leaves every other field as it was. key
     * is not recomputed here even if rid changes, so a rebuilt FileItem gets the key from
     * construction.
     */
    public void update(ParentingReading reading, int cardIndex, long puId) {
        this.cardIndex = cardIndex;
        this.puId = puId;
        if (reading != null) {
            logTrackInfo = reading.getLogTrackInfo();
            rid = reading.getRid() == null ? 0 : reading.getRid();
            title = reading.getTitle() == null ? "" : reading.getTitle();
            des = reading.getDes() == null ? "" : reading.getDes();
            qbb6url = reading.getQbb6Url() == null ? "" : reading.getQbb6Url();
            ageTarget = reading.getAgeTarget() == null ? "" : reading.getAgeTarget();
            String pic = reading.getHeadPic() == null ? "" : reading.getHeadPic();
            if (!TextUtils.isEmpty(pic)) {
                // An unchanged picture keeps the existing FileItem and any state set on it,
                // instead of replacing it; passing the same string twice creates the object only
                // once.
                if (!TextUtils.equals(pic, headPic)) {
                    headPic = pic;
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    if (headPic.contains("http")) {
                        avatarItem.url = headPic;
                    } else {
                        avatarItem.gsonData = headPic;
                    }
                }
            } else {
                // A missing or empty picture drops the FileItem and clears headPic, so any later
                // non-empty picture differs and is rebuilt.
                avatarItem = null;
                headPic = "";
            }
        }
    }
}
