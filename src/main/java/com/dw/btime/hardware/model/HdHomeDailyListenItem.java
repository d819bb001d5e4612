/*
 * Builds the home-page daily-listen card from its DTO and registers the cover image as a file
 * item. It also marks the card as playing when the shared HdMusicController is already playing
 * this theme. updateIsPlaying keeps that flag in step afterwards, and getFirstAid reads the first
 * audio's id.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BaseLogItem;

import java.util.List;

public class HdHomeDailyListenItem extends BaseLogItem {
    public long themeId;
    public String title;
    public String subhead;
    public String desc;
    public String themeTypeStr;
    public boolean isPlaying;
    public List<HDAudioFull> audios;
    public boolean isDetail;
    public boolean isBottom;

    public HdHomeDailyListenItem(int type, HDHomeDailyListenItem item) {
        super(type);
        update(item);
    }

    public void update(HDHomeDailyListenItem item) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getCover())) {
            // Queues the cover as a file item on this row. Only a non-empty cover is added, and
            // the cover URL is not kept in a field.
            BaseItem.addFileItem(item.getCover(), this, 2);
        }
        audios = item.getAudios();
        // A null theme id becomes 0, and updateIsPlaying never treats 0 as a match.
        themeId = (null == item.getThemeId() ? 0 : item.getThemeId());
        title = item.getTitle();
        subhead = item.getSubhead();
        desc = item.getDesc();
        themeTypeStr = item.getThemeTypeStr();
        logTrackInfo = item.getLogTrackInfo();
        // 更新播放状态
        BBMusicItem mItem = HdMusicController.getInstance().getCurMusicItem();
        // isPlaying becomes true only when three things hold together: the current music item's
        // set id equals this theme, the play mode is 1 and the status is 1. In any other state the
        // flag is left as it was, not reset to false.
        if (mItem != null && mItem.setId == themeId) {
            if (HdMusicController.getInstance().getCurPlayMode() == 1
                    && HdMusicController.getInstance().getCurPlayStatus() == 1) {
                isPlaying = true;
            }
        }

    }

    /**
     * A call for a different theme id, or for id 0, clears the flag. For example, with
     * this.themeId 5, (7, true) sets false and (5, true) sets true.
     */
    public void updateIsPlaying(long themeId, boolean isPlaying) {
        if (themeId != 0 && themeId == this.themeId) {
            this.isPlaying = isPlaying;
        } else {
            this.isPlaying = false;
        }
    }

    /**
     * Returns 0 when there are no audios or when the first audio has a null aid.
     */
    public int getFirstAid() {
        if (audios == null || audios.isEmpty())
            return 0;

        HDAudioFull audio = audios.get(0);
        return audio.getAid() == null ? 0 : audio.getAid();
    }
}
