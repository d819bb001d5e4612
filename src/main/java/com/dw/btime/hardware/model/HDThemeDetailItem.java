/*
 * Turns a theme detail from the server into a loggable list item whose public fields are read
 * directly. Each update merges rather than replaces: a field changes only when the incoming value
 * is present, while the log tracking info is overwritten on every non-null update. When a cover is
 * set, it becomes both the avatar item and a one-entry image list.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseLogItem;

import java.util.ArrayList;
import java.util.List;

public class HDThemeDetailItem extends BaseLogItem {
    public long themeId;
    public int themeType;
    public String title;
    public String subhead;
    public String fitAge;
    public String desc;
    public String cover;
    public boolean liked;
    public int source;
    public List<HDAudioFull> audios;

    public HDThemeDetailItem(int type, HDThemeDetail themeDetail) {
        super(type);
        update(themeDetail);
    }

    /**
     * A null detail changes nothing. Empty strings, null numbers and an empty audio list are
     * skipped, so a partial detail keeps the earlier values and no field can be cleared through
     * update.
     */
    public void update(HDThemeDetail themeDetail) {
        if (themeDetail != null) {
            this.logTrackInfo = themeDetail.getLogTrackInfo();
            if (themeDetail.getThemeId() != null) {
                this.themeId = themeDetail.getThemeId();
            }
            if (themeDetail.getType() != null) {
                this.themeType = themeDetail.getType();
            }
            if (!TextUtils.isEmpty(themeDetail.getTitle())) {
                this.title = themeDetail.getTitle();
            }
            if (!TextUtils.isEmpty(themeDetail.getSubhead())) {
                this.subhead = themeDetail.getSubhead();
            }
            if (!TextUtils.isEmpty(themeDetail.getFitAge())) {
                this.fitAge = themeDetail.getFitAge();
            }
            if (!TextUtils.isEmpty(themeDetail.getDesc())) {
                this.desc = themeDetail.getDesc();
            }
            if (!TextUtils.isEmpty(themeDetail.getCover())) {
                this.cover = themeDetail.getCover();
            }
            if (themeDetail.getLiked() != null) {
                this.liked = themeDetail.getLiked();
            }
            if (themeDetail.getSource() != null) {
                this.source = themeDetail.getSource();
            }
            if(themeDetail.getAudios()!=null && !themeDetail.getAudios().isEmpty()){
                this.audios = themeDetail.getAudios();
            }

            // This tests the field, not the incoming value, so a cover kept from an earlier update
            // rebuilds both file items each time.
            if (!TextUtils.isEmpty(cover)) {
                // Two file items are built from the same cover with different constructor
                // arguments: one for avatarItem and one for the list.
                avatarItem = new FileItem(itemType, 0, 2, this.key);
                if (cover.contains("http")) {
                    avatarItem.url = cover;
                } else {
                    avatarItem.gsonData = cover;
                }
                if(fileItemList == null){
                    fileItemList = new ArrayList<>();
                }else{
                    fileItemList.clear();
                }
                FileItem fileItem = new FileItem(itemType, 1, 2, this.key);
                if (cover.contains("http")) {
                    fileItem.url = cover;
                } else {
                    fileItem.gsonData = cover;
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
