/*
 * Wraps one AuthoringSticker as a list item for the sticker adapter. It copies the sticker's
 * tracking info and sid, and builds a thumbnail FileItem when a thumbnail string is present; the
 * static equal compares items by sid alone.
 */
package com.dw.btime.module.baopai.sticker;

import android.text.TextUtils;

import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.base.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;

public class StickerItem extends BaseItem {
    public String logTrackInfo;
    public AuthoringSticker sticker;
    public long sid;
    public FileItem         mThumbFileItem;


    StickerItem(int viewType, AuthoringSticker sticker) {
        super(viewType);
        this.sticker = sticker;

        if (sticker != null) {
            logTrackInfo = sticker.getLogTrackInfo();
            // A missing sid is stored as 0, so any two stickers without an id compare equal in
            // equal.
            sid = sticker.getSid() == null ? 0 : sticker.getSid();
            String thumbnail = sticker.getThumbnail();
            if(!TextUtils.isEmpty(thumbnail)){
                mThumbFileItem = new FileItem(viewType, 0, String.valueOf(System.currentTimeMillis()));
                mThumbFileItem.fitType = 1;
                // Any thumbnail containing "http" anywhere goes into url, and any other non-empty
                // value is kept in gsonData instead; an empty or null thumbnail leaves
                // mThumbFileItem null.
                if(thumbnail.contains("http")){
                    mThumbFileItem.url = thumbnail;
                }else {
                    mThumbFileItem.gsonData = thumbnail;
                }
            }
        }

    }

    /**
     * The same reference, including two nulls, is equal, and exactly one null is unequal;
     * otherwise only sid decides, so differing tracking info or thumbnails are ignored.
     */
    public static boolean equal(StickerItem o1, StickerItem o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        } else if (o1.sid != o2.sid) {
            return false;
        } else {
            return true;
        }
    }
}
